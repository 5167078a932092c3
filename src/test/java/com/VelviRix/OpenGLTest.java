package com.VelviRix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenGLTest {

    @Test
    public void wrapsShadersProgramsAndFramebufferStatus() {
        int vertex = OpenGL.CreateShader(GLES20.GL_VERTEX_SHADER);
        int fragment = OpenGL.CreateShader(GLES20.GL_FRAGMENT_SHADER);
        int program = OpenGL.CreateProgram();

        assertTrue(vertex > 0);
        // The test expects each wrapper to return consecutive names in this environment, and a
        // complete framebuffer status.
        assertEquals(vertex + 1, fragment);
        assertTrue(program > 0);
        assertEquals(program + 1, OpenGL.CreateProgram());
        assertEquals(GLES20.GL_FRAMEBUFFER_COMPLETE, OpenGL.CheckFrameBufferStatus(GLES20.GL_FRAMEBUFFER));
    }
}
