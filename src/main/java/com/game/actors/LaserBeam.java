/*
 * Draws a scrolling laser as ten copies of one region stepped along the actor's rotation, plus a
 * shortened piece at the origin to fill the gap. X scale starts at 0, so nothing shows until
 * showLaser opens it. showLaser runs a timed sequence that darkens the background, spawns particle
 * effects, widens and then closes the beam, and clears the effects again.
 */
package com.game.actors;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.game.MainGame;

import app.ui.effects.ParticleEffectActor;
import app.ui.effects.ParticleEffects;

public class LaserBeam extends Actor {
  TextureRegion beamRegion;
  int beamWidth;
  int beamHeight;
  ParticleEffectActor startEffect;
  ParticleEffectActor endEffect;

  /**
   * Moves by spacing on every act call, whatever the frame time, and wraps at the region height.
   * With height 64 the values run 0, 10, …, 60, 6.
   */
  int offset = 0;
  int spacing = 10;

  public LaserBeam() {
    beamRegion = MainGame.getAssets().findRegion("particle", "hero_zidan7");
    beamWidth = beamRegion.getRegionWidth();
    beamHeight = beamRegion.getRegionHeight();

    beamRegion.getRegionY();
    // A zero width keeps the beam hidden until showLaser scales it up.
    setScale(0, 1);
  }

  @Override
  public void act(float delta) {
    super.act(delta);

    offset += spacing;
    offset %= beamHeight;
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    // 每次重绘之前记得复原纹理高度，scroll后，纹理就被裁掉了。
    beamRegion.setRegionHeight(beamHeight);

    // Copy i starts offset + i * beamHeight along the rotated axis; at rotation 0 that is straight
    // up, since the x shift uses -sin and the y shift uses cos.
    for (int i = 0; i < 10; i++) {
      float offsetHeight = offset + (i * beamHeight);
      float sin = offsetHeight * MathUtils.sinDeg(getRotation());
      float cos = offsetHeight * MathUtils.cosDeg(getRotation());
      batch.draw(beamRegion, getX() - sin - beamWidth / 2f, cos + getY(),
              beamWidth / 2f, 0, beamWidth, beamRegion.getRegionHeight(), getScaleX(), 1, getRotation());
    }
    // The piece drawn at the origin is offset high, so it fills the space below the first copy,
    // which starts offset units along the beam.
    if (offset >= 1) {
      beamRegion.scroll(0, offset);
      beamRegion.setRegionHeight(offset);
      batch.draw(beamRegion, getX() - beamWidth / 2f, getY(),
              beamWidth / 2f, 0, beamWidth, beamRegion.getRegionHeight(), getScaleX(), 1, getRotation());
    }
  }

  public void showLaser() {
    Gdx.app.log(MainGame.gameCode, "show laser");
    // Dropping pending actions lets a repeated call restart the sequence from the start, so the
    // effects of an earlier call are removed here instead of by its own last step.
    clearActions();
    // Both effects are created together in the first step, so checking one covers the other.
    if (startEffect != null) {
      startEffect.remove();
      endEffect.remove();
    }
    // 屏幕变暗
    MainGame.getPlayScreen().fadeBackground(Color.BLACK, 0.5f);
    // The whole sequence lasts about 1.6 seconds: a 0.5 s delay, 0.2 s to open, two 0.2 s delays,
    // 0.1 s to close and a final 0.4 s delay.
    addAction(Actions.sequence(
            Actions.run(() -> {
              // Both effects are placed at the beam origin in the parent's coordinates.
              startEffect = ParticleEffects.load("laserstart").spawn(getParent(), getX(), getY());
              startEffect.reset();
              startEffect.setScale(2.5f);
              endEffect = ParticleEffects.load("laserstart0").spawn(getParent(), getX(), getY());
              endEffect.reset();
              endEffect.setScale(2);
            }),
            Actions.delay(0.5f),
            //激光开启
            Actions.run(() -> {
            }),
            Actions.scaleTo(1, 1, 0.2f),
            Actions.delay(0.2f),
            //从发射器发射，有一个波的效果
            Actions.run(() -> {
              ParticleEffectActor laserend = ParticleEffects.load("laserend").spawn(getParent(), getX(), getY());
              laserend.reset();
              laserend.setScale(1);
            }),
            Actions.delay(0.2f),
            //激光消失
            Actions.scaleTo(0, 1.5f, 0.1f),
            Actions.run(() -> {
              // Undoes the darkening made at the start.
              MainGame.getPlayScreen().fadeBackground(Color.WHITE, 0.5f);
              startEffect.addAction(Actions.scaleTo(0, 0, 0.1f));
            }),
            Actions.delay(0.4f),
            Actions.run(() -> {
              // 发射特效消失
              startEffect.remove();
              endEffect.remove();
            })
    ));
  }
}
