/*
 * Wraps Android's GLES20 in static methods that take plain ints, arrays and strings instead of NIO
 * buffers. Generate, delete and single-value query calls go through a one-element IntBuffer, whose
 * backing array slot 0 carries the id or result. Float and byte arrays are wrapped rather than
 * copied, so GL reads from or writes into the caller's own array. As with GLES20 itself, each call
 * needs a current GL context on the calling thread.
 */
package com.VelviRix;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

class OpenGL 
	{
		// Wrap the 2.0 GLES functions
		public static void ActiveTexture(int texture) { GLES20.glActiveTexture(texture);}
		public static void AttachShader(int p, int s) { GLES20.glAttachShader(p, s);}
		public static void BindAttribLocation(int p, int index, String name) { GLES20.glBindAttribLocation(p, index, name);}
		
		public static void BindBuffer(int target, int buffer) { GLES20.glBindBuffer(target, buffer);}
		public static void BindFrameBuffer(int target, int frameBuffer) { GLES20.glBindFramebuffer(target, frameBuffer);}
		public static void BindRenderBuffer(int target, int buffer) { GLES20.glBindRenderbuffer(target, buffer);}
		public static void BindTexture(int target, int texture) { GLES20.glBindTexture(target, texture);}
		public static void BlendFunc(int sfactor, int dfactor) { GLES20.glBlendFunc( sfactor, dfactor);}
	
		/**
		 * size is in bytes, not floats, so 6 vertices of 3 floats (18 floats) need 72.
		 */
		public static void BufferData(int target, int size, float data[], int usage) 
		{ 
			FloatBuffer fb = FloatBuffer.wrap(data);
			GLES20.glBufferData(target, size, fb, usage);
		}

		
		public static int CheckFrameBufferStatus(int target) { return GLES20.glCheckFramebufferStatus(target);}
		public static void ColorMask(boolean r, boolean g, boolean b, boolean a) { GLES20.glColorMask(r,g,b,a);}
		public static void Clear(int mask) { GLES20.glClear(mask);}
		public static void ClearColor(float r, float g, float b, float a) { GLES20.glClearColor(r,g,b,a);}
		public static void CompileShader(int shader) {GLES20.glCompileShader(shader);}	
		
		public static int CreateProgram() { return GLES20.glCreateProgram();}
		public static int CreateShader(int type) { return GLES20.glCreateShader(type);}
	
		/**
		 * The id goes into slot 0 of the buffer's backing array. The position stays 0, so GL reads
		 * that slot. GL ignores 0 and names that are not buffers.
		 */
		public static void DeleteBuffer(int buffer)
		{
			IntBuffer buf = IntBuffer.allocate(1);
			buf.array()[0] = buffer;
			GLES20.glDeleteBuffers(1, buf);
		}
		
		/**
		 * Same one-element pattern as DeleteBuffer.
		 */
		public static void DeleteFrameBuffer(int buffer)
		{
			IntBuffer buf = IntBuffer.allocate(1);
			buf.array()[0] = buffer;
			GLES20.glDeleteFramebuffers(1, buf);
		}
		public static void DeleteRenderBuffer(int buffer)
		{
			IntBuffer buf = IntBuffer.allocate(1);
			buf.array()[0] = buffer;
			GLES20.glDeleteRenderbuffers(1, buf);
		}
		
		public static void Disable(int capability) { GLES20.glDisable(capability);}
		public static void DrawArrays(int mode, int first, int count) { GLES20.glDrawArrays(mode, first,count);}
		
		public static void Enable(int value) { GLES20.glEnable(value);}
		public static void EnableVertexAttribArray(int index) {GLES20.glEnableVertexAttribArray(index);}
		
		public static void FrameBufferRenderBuffer(int target, int attachment, int
				 renderbuffertarget, int renderbuffer)
				{GLES20.glFramebufferRenderbuffer(target,  attachment,
						 renderbuffertarget,  renderbuffer);};
		public static void FrameBufferTexture2D(int target,  int attachment,  int textarget,  int texture,  int level)
		{  GLES20.glFramebufferTexture2D( target,   attachment,   textarget,   texture,   level);};
	
				
		/**
		 * GL writes the new name into slot 0, which is returned. The name has no storage until it
		 * is first bound.
		 */
		public static int GenBuffer()
		{
			IntBuffer buf = IntBuffer.allocate(1);
			GLES20.glGenBuffers(1, buf);
			return buf.array()[0];
		}
		
		public static int GenFrameBuffer()
		{
			IntBuffer buf = IntBuffer.allocate(1);
			GLES20.glGenFramebuffers(1, buf);
			return buf.array()[0];
		}
		
		public static int GenRenderBuffer()
		{
			IntBuffer buf = IntBuffer.allocate(1);
			GLES20.glGenRenderbuffers(1,buf);
			return buf.array()[0];
		}
			
		/**
		 * Only for parameters that yield a single integer, since the buffer holds one.
		 */
		public static int GetIntegerv(int parameter)
		{
			IntBuffer buf = IntBuffer.allocate(1);
			GLES20.glGetIntegerv(parameter, buf);
			return buf.array()[0];	
		}
		
		public static String GetProgramInfoLog(int program) { return GLES20.glGetProgramInfoLog(program);}
		
		/**
		 * With GL_LINK_STATUS after LinkProgram, 0 means failure, and GetProgramInfoLog gives the
		 * reason.
		 */
		public static int GetProgramiv(int program, int pname) 
		{
			IntBuffer buf = IntBuffer.allocate(1);
			GLES20.glGetProgramiv(program, pname,buf);
			return buf.array()[0];
		}
		
		public static int GetRenderBufferParameteriv(int target, int parameter)
		{
			IntBuffer buf = IntBuffer.allocate(1);
			GLES20.glGetRenderbufferParameteriv(target, parameter,buf);
			return buf.array()[0];
		}
		
		public static String GetShaderInfoLog(int shader)  { return GLES20.glGetShaderInfoLog(shader);}
		
		/**
		 * With GL_COMPILE_STATUS after CompileShader, 0 means failure, and GetShaderInfoLog gives
		 * the reason.
		 */
		public static int GetShaderiv(int shader, int pname)
		{
			IntBuffer buf = IntBuffer.allocate(1);
			GLES20.glGetShaderiv(shader,pname,buf);
			return buf.array()[0];
		}
		
		/**
		 * Returns -1 when name is not an active uniform of the linked program. GL ignores uniform
		 * calls at location -1.
		 */
		public static int GetUniformLocation(int program, String name) { return  GLES20.glGetUniformLocation(program, name);}
		
		public static void LinkProgram(int program) { GLES20.glLinkProgram(program);}
		
		/**
		 * data must hold width*height times the bytes per pixel. For example, 64x32 RGBA unsigned
		 * bytes need 8192 bytes.
		 */
		public static void ReadPixels(int x, int y, int width, int height, int format, int type, byte[] data) {
			ByteBuffer newbuf = ByteBuffer.wrap(data);
			GLES20.glReadPixels(x,y,width,height,format,type,newbuf);
		}

		public static void ShaderSource(int shader, String source) { GLES20.glShaderSource(shader, source);}
			
		/**
		 * Pixels are read from index 0, so a 16x16 RGBA unsigned-byte region needs 1024 bytes.
		 */
		public static void TexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, byte pixels[])
		{ 
			ByteBuffer newbuf = ByteBuffer.wrap(pixels);
			GLES20.glTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type,newbuf);
		}

		public static void Uniform1f(int location, float v0) { GLES20.glUniform1f(location, v0);}
		public static void Uniform1i(int location, int v0) { GLES20.glUniform1i(location, v0);}
		
		/**
		 * Reads 16*count floats from index 0. GLES 2.0 requires transpose to be false.
		 */
		public static void UniformMatrix4fv(int location,  int count,  boolean transpose,float[] value)
		{ 
			GLES20.glUniformMatrix4fv(location, count, transpose, value, 0);
		}
		/**
		 * Reads 4*count floats from index 0.
		 */
		public static void Uniform4fv(int location, int count, float[] value)
		{ 
			GLES20.glUniform4fv(location, count,value,0);
		}

		
		public static void UseProgram(int id) { GLES20.glUseProgram(id);}
			
		/**
		 * offset is a byte offset into the buffer bound to GL_ARRAY_BUFFER, so bind one with
		 * BindBuffer first. For example, with 3 position floats and 2 UV floats per vertex, use
		 * stride 20 and offsets 0 and 12.
		 */
		public static void VertexAttribPointer(int index,
				   int size ,
				   int type,
				   boolean normalized,
				   int stride, 
				   int offset)
				{ GLES20.glVertexAttribPointer(index, size, type, normalized, stride, offset);}
	
		
		/**
		 * x and y give the lower-left corner in window pixels.
		 */
		public static void Viewport(int x, int y, int width, int height) { GLES20.glViewport(x, y, width, height);}
	}
