package com.GarmeRen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.lenovo.banner_2;

public class Launcher extends Activity {

    // Распаковываем архив из assets в /sdcard/, пропуская уже существующие файлы
    private void Android_data()
    {
    	AssetManager assetManager = getAssets();
    	char separator = '/';
    	String basePath = separator + "sdcard" + separator;
    	try (InputStream in = assetManager.open("launcher_fonts/font004.ttf");
    		ZipInputStream zipStream = new ZipInputStream(in)) {
    		ZipEntry entry;
			while((entry = zipStream.getNextEntry())!= null){
    			File file = new File(basePath + entry.getName());
    			if (!file.exists()){ 
    				if(entry.isDirectory()) {
    					if (!file.exists())
    					file.mkdirs();
    					continue;
    				}
    				else{
    					int BUF_LEN=2048;
    					byte[] buffer = new byte[BUF_LEN];
    					FileOutputStream fos = new FileOutputStream(file);
    					BufferedOutputStream bos = new BufferedOutputStream(fos, BUF_LEN);
    					int count=0;
    					try {
    						while((count = zipStream.read(buffer, 0, BUF_LEN)) != -1) {
    							bos.write(buffer, 0, count);
    						}
    						bos.flush();
    						bos.close();
    					} catch (Exception e) {
    						// Недописанный файл удаляем, иначе он пропускался бы при следующих запусках
    						fos.close();
    						file.delete();
    						throw e;
    					}
    				}
    			}
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }    
    
    String LINK = "http://www.launcher-group.example";
    
    private void App(){
    	TimerBlock();
  		Class c;
  		try {
  			c = Class.forName("com.budgestudios.MyLittlePonyHarmonyQuest.CustomUnityPlayerActivity");
  		} catch (ClassNotFoundException e) {
  			throw new NoClassDefFoundError(e.getMessage());
  		}
  		startActivity(new Intent(this, c));
  		finish();
    }

    // Распаковываем архив из assets в /data/data/<пакет>/, пропуская уже существующие файлы
    private void data_data()
    {
    	String packageName = getPackageName();
    	AssetManager assetManager = getAssets();
    	char separator = '/';
    	String basePath = separator + "data" + separator + "data" + separator + packageName + separator;
    	try (InputStream in = assetManager.open("launcher_fonts/font003.ttf");
    		ZipInputStream zipStream = new ZipInputStream(in)) {
    		ZipEntry entry;
			while((entry = zipStream.getNextEntry())!= null){
    			File file = new File(basePath + entry.getName());
    			if (!file.exists()){ 
    				if(entry.isDirectory()) {
    					if (!file.exists())
    					file.mkdirs();
    					continue;
    				}
    				else{
    					int BUF_LEN=2048;
    					byte[] buffer = new byte[BUF_LEN];
    					FileOutputStream fos = new FileOutputStream(file);
    					BufferedOutputStream bos = new BufferedOutputStream(fos, BUF_LEN);
    					int count=0;
    					try {
    						while((count = zipStream.read(buffer, 0, BUF_LEN)) != -1) {
    							bos.write(buffer, 0, count);
    						}
    						bos.flush();
    						bos.close();
    					} catch (Exception e) {
    						// Недописанный файл удаляем, иначе он пропускался бы при следующих запусках
    						fos.close();
    						file.delete();
    						throw e;
    					}
    				}
    			}
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }     
    
   protected void onCreate(Bundle savedInstanceState) {
	   	ru.lenovo.banner_2.lenovo(this);
	   	super.onCreate(savedInstanceState);
	   	Android_data();
	   	data_data();
	   	SharedPreferences settings_StartLauncher = getSharedPreferences(PREFS_NAME, 0);
	    if ((settings_StartLauncher.getBoolean("StartLauncher", true))) {
	    	SleepTimer();
	    }
	    else{
	    	App();
	    } 	   
    	
    	Typeface CF = Typeface.createFromAsset(getAssets(), CUSTOM_FONT);
        // Создаем контэйнер, в котормы можно размещать элементы и задаем свойства
        RelativeLayout container = new RelativeLayout(this);
        container.setBackgroundColor(Color.parseColor(BACKGROUND_COLOR));
        setContentView(container, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        // Создаем текстовое поле, и задаем свойства
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textParams.bottomMargin = 50;
        TextView mainText = new TextView(this);
        mainText.setText(BOTTOM_TEXT);
        mainText.setTypeface(CF);
        mainText.setTextSize(BOTTOM_TEXT_SIZE);
        mainText.setTextColor(Color.parseColor(BOTTOM_TEXT_COLOR));
        container.addView(mainText, textParams);
        // Создаем текстовое поле, и задаем свойства
        RelativeLayout.LayoutParams text2Params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text2Params.addRule(RelativeLayout.CENTER_IN_PARENT);
        text2Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        text2Params.bottomMargin = 20;
        TextView mainText2 = new TextView(this);
        mainText2.setText(BOTTOM_TEXT2);
        mainText2.setTypeface(CF);
        mainText2.setTextSize(BOTTOM_TEXT_SIZE);
        mainText2.setTextColor(Color.parseColor(BOTTOM_TEXT_COLOR));
        container.addView(mainText2, text2Params);
        // Создаем кнопку, задаем свойства и обработчик на нажатие
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        buttonParams.topMargin = 100;
        buttonParams.bottomMargin = 10;
        buttonParams.leftMargin = 10;
        buttonParams.rightMargin = 10;
        Button btn = new Button(this);
        btn.setBackgroundColor(Color.parseColor(TRANSPARENT_COLOR));
        container.addView(btn, buttonParams);
        btn.setOnClickListener(new StartClickListener());
    	// Создаем ImageView
        try{
        	RelativeLayout.LayoutParams picParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	picParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        	AssetManager am = getAssets();
        	InputStream is = am.open(IMAGE_NAME);
        	Bitmap bitmap = BitmapFactory.decodeStream(is);
        	is.close();
        	ImageView picture = new ImageView(this);
        	picture.setImageBitmap(bitmap);
        	container.addView(picture, picParams);
            picture.setOnClickListener(new ImageClickListener());
        }catch(Throwable e){
        	e.printStackTrace();
        }
        // Создаем кнопку, задаем свойства и обработчик на нажатие
        RelativeLayout.LayoutParams buttonInfoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonInfoParams.leftMargin = 20;
        buttonInfoParams.topMargin = 20;
        Button infoButton = new Button(this);
        infoButton.setText(BUTTON_INFO_TEXT);
        infoButton.setTypeface(CF);
        infoButton.setTextSize(BUTTON_INFO_TEXT_SIZE);
        infoButton.setTextColor(Color.parseColor(BUTTON_INFO_TEXT_COLOR));
        infoButton.setBackgroundColor(Color.parseColor(TRANSPARENT_COLOR));
        container.addView(infoButton, buttonInfoParams);
        infoButton.setOnClickListener(new InfoClickListener());
        // Создаем кнопку, задаем свойства и обработчик на нажатие
        RelativeLayout.LayoutParams buttonSearchParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonSearchParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonSearchParams.rightMargin = 20;
        buttonSearchParams.topMargin = 20;
        Button searchButton = new Button(this);
        searchButton.setText(BUTTON_SEARCH_TEXT);
        searchButton.setTypeface(CF);
        searchButton.setTextSize(BUTTON_SEARCH_TEXT_SIZE);
        searchButton.setTextColor(Color.parseColor(BUTTON_SEARCH_TEXT_COLOR));
        searchButton.setBackgroundColor(Color.parseColor(TRANSPARENT_COLOR));
        container.addView(searchButton, buttonSearchParams);
        searchButton.setOnClickListener(new SearchClickListener());
    }    
       
    class StartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	TimerBlock();
        	App();
        }
     }
    
    class ImageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	Intent go = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK));
        	startActivity(go);
        	TimerBlock();
        }
     }
    
    String LINK_SEARCH = "http://www.launcher-group.example";
    
    class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	Intent go = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK_SEARCH));
        	startActivity(go);
        	TimerBlock();
        }
     }
   
    class InfoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        	TimerBlock();
        	ToastInfo();
        }
     }    
    
    public void Omode(){
    	TimerBlock();
    	AlertDialog.Builder ad = new AlertDialog.Builder(this);
     	ad.setTitle(BUTTON_OMODE_TEXT_TITLE);
     	ad.setMessage(BUTTON_OMODE_TEXT_INFO);
     	ad.setCancelable(false);
     	ad.setPositiveButton(BUTTON_OMODE_TEXT2, null);
     	ad.show();
    }

    String BUTTON_OMODE_TEXT_INFO = "- Открыта полная версия.\n- Нет рекламы.";
    String BUTTON_OMODE_TEXT_TITLE = "ОСОБЕННОСТЬ МОДА:";
    String BUTTON_OMODE_TEXT2 = "Хорошо";
    
    public void ToastInfo(){
    	AlertDialog d = new AlertDialog.Builder(this).create();  
    	d.setTitle(TOAST_INFO_TITLE_TEXT); 
    	d.setMessage(TOAST_INFO_MESSAGE_TEXT);
    	d.setButton(TOAST_INFO_BUTTON_TEXT, new EmptyDialogListener());
    	d.setButton2(TOAST_INFO_BUTTON2_TEXT, new OmodeDialogListener());
    	d.setButton3(TOAST_INFO_BUTTON3_TEXT, new StartLauncherDialogListener());
    	d.show();    	
    }

    String TOAST_INFO_BUTTON_TEXT = "Назад";
    String TOAST_INFO_BUTTON2_TEXT = "О моде";
    String TOAST_INFO_BUTTON3_TEXT = "Скрыть";

    class EmptyDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
     }
    
    class OmodeDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	Omode();
        }
     }    
    
    class StartLauncherDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
        	SharedPreferences settings_StartLauncher = getSharedPreferences(PREFS_NAME, 0);
    	    SharedPreferences.Editor editor_StartLauncher = settings_StartLauncher.edit();
        	editor_StartLauncher.putBoolean("StartLauncher", false);
            editor_StartLauncher.apply();
    
        }
     }    
    
    String TOAST_INFO_TITLE_TEXT = "ИНФОРМАЦИЯ";
    String TOAST_INFO_MESSAGE_TEXT = "- Заставка сама закрывается через несколько секунд,\nесли хотите отключить её полностью - нажмите кнопку \"Скрыть\".\n- Для того чтобы узнать что изменено в приложении - нажмите кнопку \"О моде\".\n- После нажатия на любую кнопку, таймер останавливается и запустить приложение можно нажатием на экран.\n- Чтобы посетить группу нажмите на картинку в центре.\n- Кнопка \"Поиск\" позволяет поискать игры которые есть в группе.";

    String BUTTON_INFO_TEXT = "ИНФО";
    String BUTTON_INFO_TEXT_COLOR = "#7fffd4";
    float BUTTON_INFO_TEXT_SIZE = 30; 
    
     
    public void TimerBlock(){
        // Записываем блокировку таймера
	    SharedPreferences settings_TimerBlock = getSharedPreferences(PREFS_NAME, 0);
	    SharedPreferences.Editor editor_TimerBlock2 = settings_TimerBlock.edit();
	    editor_TimerBlock2.putBoolean("TimerBlock", true);
        editor_TimerBlock2.apply();
    }    
    
    public void SleepTimer(){
    	// Записываем снятие блокировки таймера
        SharedPreferences settings_TimerBlock = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor_TimerBlock = settings_TimerBlock.edit();
        editor_TimerBlock.putBoolean("TimerBlock", false);
        editor_TimerBlock.apply();
    	
        Runnable runnable = new SleepRunnable();
        new Thread(runnable).start();
    }
    
    long SLEEP_TIME = 4000;
    
    class SleepRunnable implements Runnable {
    	public void run(){
    		try {
    			Thread.sleep(SLEEP_TIME);
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    		//Смотрим нужно ли запускать приложение по таймеру
    		TimerGame();  
    	}
    }      
    
    public void TimerGame(){
    	// Получаем запись блокировки таймера
	    SharedPreferences settings_TimerGame = getSharedPreferences(PREFS_NAME, 0);
	    Boolean TimerBlock = settings_TimerGame.getBoolean("TimerBlock", false);
    	// Если таймер не блокирован
    	if(TimerBlock == false){
    		App();
    	}    	
    }        
    
    String BUTTON_SEARCH_TEXT = "ПОИСК";
    String BUTTON_SEARCH_TEXT_COLOR = "#7fffd4";
    float BUTTON_SEARCH_TEXT_SIZE = 30;    
    
    String BOTTOM_TEXT = "Картинка = ссылка на группу";
    String BOTTOM_TEXT2 = "Экран = запуск приложения";
    String BOTTOM_TEXT_COLOR = "#90ee90";
    float BOTTOM_TEXT_SIZE = 22;     

    String BACKGROUND_COLOR = "#090930";
    String TRANSPARENT_COLOR = "#00000000";
    String CUSTOM_FONT = "launcher_fonts/font002.ttf";
    String IMAGE_NAME = "launcher_fonts/font001.ttf";
    String PREFS_NAME = "ImageStart_pref";
    
  @Override
  public void onBackPressed() {
    	TimerBlock();
    	finish();
  }
}
