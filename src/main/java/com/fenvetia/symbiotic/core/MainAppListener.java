/*
 * Drives libGDX rendering for the engine: create builds a y-down orthographic camera the size of
 * Symbiotic's screen, a sprite batch projected through it, the shared font, and makes
 * Symbiotic.Input the input processor. Each frame clears to black and lets Symbiotic.Screen draw
 * inside one batch pass, but only while Symbiotic reports running. pause and resume forward to
 * Symbiotic.Stop and Resume, which also switch the page's draw mode.
 */
package com.fenvetia.symbiotic.core;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.fenvetia.symbiotic.datatypes.SpriteFont;
import com.fenvetia.symbiotic.scriptable.Screen;

public class MainAppListener implements ApplicationListener {    
    

    private OrthographicCamera camera;

    private SpriteBatch spriteBatch;
    
    Matrix4 debugMatrix;
   
    

    @Override
    public void create() {
    	      
        camera = new OrthographicCamera();
        // Passing true puts the origin at the top left with y growing downward.
        camera.setToOrtho(true, Symbiotic.screenWidth, Symbiotic.screenHeight);  
        spriteBatch = new SpriteBatch();
        spriteBatch.setProjectionMatrix(camera.combined);
        Gdx.input.setInputProcessor(Symbiotic.Input);
        // With continuous rendering off, libGDX draws a frame only when one is requested or an
        // input event arrives.
        Gdx.graphics.setContinuousRendering(false);
        
        Screen.mainFont = new SpriteFont(Utils.getStringDataFromAsset("fonts/Metrics.xml"),30);
        

    }

    @Override
    public void dispose() {   
    	
    }

    @Override
    public void pause() {
    	Symbiotic.Stop();
    }

    @Override
    public void render() {
    	if (Symbiotic.isRunning())
        render(spriteBatch);
    }

    public void render(SpriteBatch spritebatch) {
    	Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

        spritebatch.begin();     
        Symbiotic.Screen.Render(spritebatch);        
        spritebatch.end();
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
    	Symbiotic.Resume();
    }
    
}
