/*
 * An ImageView whose setup obtains a client from aa.a(), then gets a YouTubeThumbnailLoader for it
 * and hands that loader to the caller's OnInitializedListener. initialize builds a nested callback
 * object, stores the returned client in field a and calls e() on it. The callback then does one of
 * two things before clearing field a and dropping its own references: it reports failure, or it
 * builds a loader from that client, stores it in field b and reports success. Most entry points
 * first log, then return early (or return null) when DexBridge reports the SDK disabled, and time
 * their body with StartTimeStats.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.android.youtube.player.internal.aa;
import com.google.android.youtube.player.internal.ab;
import com.google.android.youtube.player.internal.b;
import com.google.android.youtube.player.internal.t;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Each public or static method only logs, checks and times; the real logic sits in the matching
 * safedk_ body method further down.
 */
public final class YouTubeThumbnailView extends ImageView {

   /**
    * Client returned by aa.a() in initialize; the callback reads it to build the loader and then
    * nulls it through c(view).
    */
   private b a;
   /**
    * Loader stored by the success callback and passed to onInitializationSuccess; finalize calls
    * b() on it and clears it if it is still set.
    */
   private com.google.android.youtube.player.internal.a b;

   /**
    * Goes through every other constructor. This one calls the private (Context, StartTimeStats)
    * one, which calls the two-argument public constructor with a null AttributeSet. That leads to
    * the private three-argument one, then the three-argument public one with defStyle 0, and last
    * the private four-argument one that calls super. Each private step starts a measurement and
    * each public step stops its own once the call returns.
    */
   public YouTubeThumbnailView(Context context) {
      this(context, StartTimeStats.getInstance());
      Logger.d("YouTubeAndroidPlayer|SafeDK: Execution> Lcom/google/android/youtube/player/YouTubeThumbnailView;-><init>(Landroid/content/Context;)V");
      StartTimeStats.getInstance().stopMeasure("Lcom/google/android/youtube/player/YouTubeThumbnailView;-><init>(Landroid/content/Context;)V");
   }

   public YouTubeThumbnailView(Context context, AttributeSet attrs) {
      this(context, attrs, StartTimeStats.getInstance());
      Logger.d("YouTubeAndroidPlayer|SafeDK: Execution> Lcom/google/android/youtube/player/YouTubeThumbnailView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
      StartTimeStats.getInstance().stopMeasure("Lcom/google/android/youtube/player/YouTubeThumbnailView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
   }

   public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyle) {
      this(context, attrs, defStyle, StartTimeStats.getInstance());
      Logger.d("YouTubeAndroidPlayer|SafeDK: Execution> Lcom/google/android/youtube/player/YouTubeThumbnailView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
      StartTimeStats.getInstance().stopMeasure("Lcom/google/android/youtube/player/YouTubeThumbnailView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
   }

   /**
    * Returns without doing anything when the SDK is disabled, so in that case no client is created
    * and the listener is never called.
    */
   public final void initialize(String s, YouTubeThumbnailView.OnInitializedListener listener) {
      Logger.d("YouTubeAndroidPlayer|SafeDK: Execution> Lcom/google/android/youtube/player/YouTubeThumbnailView;->initialize(Ljava/lang/String;Lcom/google/android/youtube/player/YouTubeThumbnailView$OnInitializedListener;)V");
      if (!DexBridge.isSDKEnabled("com.google.android.youtube.player")) {
         return;
      }
      StartTimeStats instance = StartTimeStats.getInstance();
      instance.startMeasure("com.google.android.youtube.player",
            "Lcom/google/android/youtube/player/YouTubeThumbnailView;->initialize(Ljava/lang/String;Lcom/google/android/youtube/player/YouTubeThumbnailView$OnInitializedListener;)V");
      safedk_YouTubeThumbnailView_initialize_385209489e80bff3c47ccddaceb9260b(s, listener);
      instance.stopMeasure("Lcom/google/android/youtube/player/YouTubeThumbnailView;->initialize(Ljava/lang/String;Lcom/google/android/youtube/player/YouTubeThumbnailView$OnInitializedListener;)V");
   }

   /**
    * When the SDK is disabled this returns before the body, so neither the loader release nor
    * super.finalize() runs.
    */
   @Override
   protected final void finalize() throws Throwable {
      Logger.d("YouTubeAndroidPlayer|SafeDK: Execution> Lcom/google/android/youtube/player/YouTubeThumbnailView;->finalize()V");
      if (!DexBridge.isSDKEnabled("com.google.android.youtube.player")) {
         return;
      }
      StartTimeStats instance = StartTimeStats.getInstance();
      instance.startMeasure("com.google.android.youtube.player",
            "Lcom/google/android/youtube/player/YouTubeThumbnailView;->finalize()V");
      safedk_YouTubeThumbnailView_finalize_b30b9eaf03d0606bf0033c56645a0f31();
      instance.stopMeasure("Lcom/google/android/youtube/player/YouTubeThumbnailView;->finalize()V");
   }

   
	// Safe Dk Wrappers 
	static b a(YouTubeThumbnailView thumbnailview)
    {
        // Read by the callback's success path, which checks the result for null; a null here, as
        // when the SDK is disabled, makes that path do nothing.
        Logger.d("YouTubeAndroidPlayer|SafeDK: Execution> Lcom/google/android/youtube/player/YouTubeThumbnailView;->a(Lcom/google/android/youtube/player/YouTubeThumbnailView;)Lcom/google/android/youtube/player/internal/b;");
        if (!DexBridge.isSDKEnabled("com.google.android.youtube.player")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.youtube.player",
                "Lcom/google/android/youtube/player/YouTubeThumbnailView;->a(Lcom/google/android/youtube/player/YouTubeThumbnailView;)Lcom/google/android/youtube/player/internal/b;");
        b client = safedk_YouTubeThumbnailView_a_45fa162b04ea6db6ec2cd07dd6c9c89d(thumbnailview);
        instance.stopMeasure("Lcom/google/android/youtube/player/YouTubeThumbnailView;->a(Lcom/google/android/youtube/player/YouTubeThumbnailView;)Lcom/google/android/youtube/player/internal/b;");
        return client;
    }
	
    /**
     * Returns null in every case; with the SDK disabled field a is left untouched rather than
     * cleared.
     */
    static b c(YouTubeThumbnailView thumbnailview)
    {
        Logger.d("YouTubeAndroidPlayer|SafeDK: Execution> Lcom/google/android/youtube/player/YouTubeThumbnailView;->c(Lcom/google/android/youtube/player/YouTubeThumbnailView;)Lcom/google/android/youtube/player/internal/b;");
        if (!DexBridge.isSDKEnabled("com.google.android.youtube.player")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.youtube.player",
                "Lcom/google/android/youtube/player/YouTubeThumbnailView;->c(Lcom/google/android/youtube/player/YouTubeThumbnailView;)Lcom/google/android/youtube/player/internal/b;");
        b client = safedk_YouTubeThumbnailView_c_0460f4b5254d68a9bd06ddd748b20a3e(thumbnailview);
        instance.stopMeasure("Lcom/google/android/youtube/player/YouTubeThumbnailView;->c(Lcom/google/android/youtube/player/YouTubeThumbnailView;)Lcom/google/android/youtube/player/internal/b;");
        return client;
    }
    
	/**
	 * Stores the given loader in field b and returns it; with the SDK disabled the field is not
	 * written and null comes back, so the following b(view) also yields null.
	 */
	static com.google.android.youtube.player.internal.a a(YouTubeThumbnailView thumbnailview, com.google.android.youtube.player.internal.a thumbnailloaderclient)
    {
        Logger.d("YouTubeAndroidPlayer|SafeDK: Execution> Lcom/google/android/youtube/player/YouTubeThumbnailView;->a(Lcom/google/android/youtube/player/YouTubeThumbnailView;Lcom/google/android/youtube/player/internal/a;)Lcom/google/android/youtube/player/internal/a;");
        if (!DexBridge.isSDKEnabled("com.google.android.youtube.player")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.youtube.player",
                "Lcom/google/android/youtube/player/YouTubeThumbnailView;->a(Lcom/google/android/youtube/player/YouTubeThumbnailView;Lcom/google/android/youtube/player/internal/a;)Lcom/google/android/youtube/player/internal/a;");
        com.google.android.youtube.player.internal.a result = safedk_YouTubeThumbnailView_a_00cf77512f59e757734ebfacd1815d43(thumbnailview,
                thumbnailloaderclient);
        instance.stopMeasure("Lcom/google/android/youtube/player/YouTubeThumbnailView;->a(Lcom/google/android/youtube/player/YouTubeThumbnailView;Lcom/google/android/youtube/player/internal/a;)Lcom/google/android/youtube/player/internal/a;");
        return result;
    }
    
    /**
     * Supplies the loader passed to onInitializationSuccess; null when the SDK is disabled.
     */
    static com.google.android.youtube.player.internal.a b(YouTubeThumbnailView thumbnailview)
    {
        Logger.d("YouTubeAndroidPlayer|SafeDK: Execution> Lcom/google/android/youtube/player/YouTubeThumbnailView;->b(Lcom/google/android/youtube/player/YouTubeThumbnailView;)Lcom/google/android/youtube/player/internal/a;");
        if (!DexBridge.isSDKEnabled("com.google.android.youtube.player")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.google.android.youtube.player",
                "Lcom/google/android/youtube/player/YouTubeThumbnailView;->b(Lcom/google/android/youtube/player/YouTubeThumbnailView;)Lcom/google/android/youtube/player/internal/a;");
        com.google.android.youtube.player.internal.a loader = safedk_YouTubeThumbnailView_b_03e6398bc045a389ddefccedd44db71b(thumbnailview);
        instance.stopMeasure("Lcom/google/android/youtube/player/YouTubeThumbnailView;->b(Lcom/google/android/youtube/player/YouTubeThumbnailView;)Lcom/google/android/youtube/player/internal/a;");
        return loader;
    }
    
    /**
     * With the SDK disabled the view measures as 0 by 0 and takes no room in its layout; otherwise
     * normal ImageView measuring applies.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {     
    	if (!DexBridge.isSDKEnabled("com.google.android.youtube.player")) {
            this.setMeasuredDimension(0, 0);
        } else {
    		super.onMeasure(widthMeasureSpec, heightMeasureSpec);					
    	}

   }
   
    
   
	 /**
	  * The trailing StartTimeStats parameter gives these private constructors signatures distinct
	  * from the public ones, so the two sets can call each other.
	  */
	 private YouTubeThumbnailView(Context ctx, AttributeSet attributeset, int i, StartTimeStats timestats)
	    {
	        
	        super(ctx, attributeset, i);
	        Logger.d("YouTubeAndroidPlayer|SafeDK: Execution> Lcom/google/android/youtube/player/YouTubeThumbnailView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
	        // Starts a measurement that the matching public constructor stops after this returns.
	        DexBridge.startMeasureIfSDKEnabled("com.google.android.youtube.player|Lcom/google/android/youtube/player/YouTubeThumbnailView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
	        
	    }
    
	private YouTubeThumbnailView(Context ctx, AttributeSet attributeset, StartTimeStats timestats)
	    {
	        // Passes defStyle 0 through the public three-argument constructor, which continues the
	        // chain down to super.
	        this(ctx, attributeset, 0);
	        Logger.d("YouTubeAndroidPlayer|SafeDK: Execution> Lcom/google/android/youtube/player/YouTubeThumbnailView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
			DexBridge.startMeasureIfSDKEnabled("com.google.android.youtube.player|Lcom/google/android/youtube/player/YouTubeThumbnailView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
	    }
    
	private YouTubeThumbnailView(Context ctx, StartTimeStats timestats)
	    {
	       // Passes a null AttributeSet through the public two-argument constructor, which
	       // continues the chain.
	       this(ctx, ((AttributeSet) (null)));
	       Logger.d("YouTubeAndroidPlayer|SafeDK: Execution> Lcom/google/android/youtube/player/YouTubeThumbnailView;-><init>(Landroid/content/Context;)V");
		   DexBridge.startMeasureIfSDKEnabled("com.google.android.youtube.player|Lcom/google/android/youtube/player/YouTubeThumbnailView;-><init>(Landroid/content/Context;)V");
	    }

	static com.google.android.youtube.player.internal.a safedk_YouTubeThumbnailView_a_00cf77512f59e757734ebfacd1815d43(YouTubeThumbnailView thumbnailview, com.google.android.youtube.player.internal.a thumbnailloaderclient)
		{
			// Assigns directly, with no null check, so passing null clears the stored loader.
			thumbnailview.b = thumbnailloaderclient;
			return thumbnailloaderclient;
		}

	static b safedk_YouTubeThumbnailView_a_45fa162b04ea6db6ec2cd07dd6c9c89d(YouTubeThumbnailView thumbnailview)
		{
			return thumbnailview.a;
		}

	static com.google.android.youtube.player.internal.a safedk_YouTubeThumbnailView_b_03e6398bc045a389ddefccedd44db71b(YouTubeThumbnailView thumbnailview)
		{
			return thumbnailview.b;
		}

	static b safedk_YouTubeThumbnailView_c_0460f4b5254d68a9bd06ddd748b20a3e(YouTubeThumbnailView thumbnailview)
		{
			// Cleared once the callback is done with the client, so the view no longer refers to
			// it.
			thumbnailview.a = null;
			return null;
		}

	protected void safedk_YouTubeThumbnailView_finalize_b30b9eaf03d0606bf0033c56645a0f31() throws Throwable
		{
			// The loader is absent if initialization failed or has not succeeded yet; clearing it
			// afterwards keeps a second finalize from calling b() again.
			if (b != null)
	        {
	            b.b();
	            b = null;
	        }
	        // Reached only when there was no loader or b() returned without throwing.
	        super.finalize();
		}
	public void safedk_YouTubeThumbnailView_initialize_385209489e80bff3c47ccddaceb9260b(java.lang.String s, com.google.android.youtube.player.YouTubeThumbnailView.OnInitializedListener oninitializedlistener)
		{
			// One object fills both callback arguments of aa.a().a because it implements both t.a
			// and t.b; its constructor runs view and listener through ab.a before storing them.
			com.google.android.youtube.player.YouTubeThumbnailView.a initializationcallback = new com.google.android.youtube.player.YouTubeThumbnailView.a(this, oninitializedlistener);
	        this.a = aa.a().a(getContext(), s, initializationcallback, initializationcallback);
	        // The client is stored in field a before e() runs, so any callback that reads field a
	        // finds it set.
	        this.a.e();
		}
    
    
   /**
    * The success call carries the loader read from field b; the failure call carries the result
    * given to the callback's a(result).
    */
   public interface OnInitializedListener {

      void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);

      void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);
   }

   
   /**
    * Holds the view and listener only until one outcome has been handled; c() then drops both,
    * which turns any later success call into a no-op.
    */
   private static final class a implements t.a, t.b {

      private YouTubeThumbnailView a;
      private YouTubeThumbnailView.OnInitializedListener b;

      public a(YouTubeThumbnailView view, YouTubeThumbnailView.OnInitializedListener listener) {
         this.a = ab.a(view, "thumbnailView cannot be null");
         this.b = ab.a(listener, "onInitializedlistener cannot be null");
      }

      /**
       * The null check makes detaching happen once: the first call clears the view's client and
       * both references, and later calls find a null and do nothing.
       */
      private void c() {
         if(this.a != null) {
            YouTubeThumbnailView.c(this.a);
            this.a = null;
            this.b = null;
         }

      }

      @Override
      public final void b() {
         // Ends the callback without notifying the listener, only detaching it from the view.
         this.c();
      }

      @Override
      public final void a(YouTubeInitializationResult result) {
         // Notifies the listener before detaching, because c() sets both the view and listener
         // fields to null.
         this.b.onInitializationFailure(this.a, result);
         this.c();
      }

      @Override
      public final void a() {
         // Skips everything when already detached or when the view has no client. For example,
         // after a failure callback field a here is null, so a late success call returns without
         // touching the listener.
         if(this.a != null && YouTubeThumbnailView.a(this.a) != null) {
            // Builds a loader from the view's client and the view itself, then stores it in the
            // view's field b for the success call and for finalize.
            YouTubeThumbnailView.a(this.a, aa.a().a(YouTubeThumbnailView.a(this.a), this.a));
            this.b.onInitializationSuccess(this.a, YouTubeThumbnailView.b(this.a));
            // Detaching clears only the view's client; the loader in field b stays until finalize
            // releases it.
            c();
         }

      }
   }
}
