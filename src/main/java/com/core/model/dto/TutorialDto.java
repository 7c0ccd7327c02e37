/*
 * Describes one scripted tutorial overlay per level and keeps them all in a static map filled when
 * the class initializes. The fluent setters record a description popup, an animated hand, an extra
 * image, cut-out shapes and a start callback. build() turns that state into hidden actors under
 * one full-screen group on the HUD. show() builds on first use, reveals every child and fills in
 * the translated text. The static block reads the game screen's shooter position and the booster
 * list, so both must be available before this class is first touched.
 */
package com.core.model.dto;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Shape2D;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import app.ui.MaskedImage;
import com.core.util.ScreenUtil;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.game.actors.AimController;
import com.game.MainGame;
import com.game.board.GameScreen;

public class TutorialDto {
	/**
	 * IN_GAME entries in the static block are keyed by fixed level numbers, and BOOST entries by a
	 * booster's unlock level.
	 */
	public enum TutorialType{
		IN_GAME,BOOST
	}
	/**
	 * Full-screen group created by build(). It is null until then, which is why hide() checks for
	 * it.
	 */
	public AlignedGroup root;
	public String extendImg = "";
	public Action imgAction;
	public int imgAl;
	public float imgX, imgY;
	public float imgSclX=1, imgSclY=1;
	public int levelId;
	public String name;
	public String desc = "";
	public int popupX, popupY, popupAl;
	public TutorialType tutorialType;
	public Action handAction;
	public int handX, handY, handAl, handOriginX, handOriginY;
	/**
	 * Keyed by level id. put replaces an existing key, so a booster unlock level equal to an
	 * earlier key overwrites that entry.
	 */
	public static IntMap<TutorialDto> tutorials = new IntMap<>();
	public Array<Shape2D> shapes = new Array<>();//areas left uncovered by the mask
	public Runnable begin;
	public boolean showOv = true;//full-screen dark overlay, used when there are no shapes
	
	public static TutorialDto of(int levelId, TutorialType type) {
		TutorialDto dto = new TutorialDto();
		dto.levelId = levelId;
		dto.tutorialType = type;
		return dto;
	}
	
	/**
	 * Set by build(). show() checks it so the actors are created only on the first show.
	 */
	boolean built = false;
	public TutorialDto build() {
		built = true;
		GroupBuilder gb = HudGroupBuilder.create();
		gb.size(ScreenUtil.getWidth(), ScreenUtil.getHeight());
		gb.position(0, 0, Align.center);
		gb.clip(false);
		gb.name("tutorial");
		gb.addTo(MainGame.getHud());
		root = (AlignedGroup) gb.build();
		// The root itself takes no touches, only its children do. The plain dark overlay is made
		// untouchable, so touches on it pass through to what lies beneath.
		root.setTouchable(Touchable.childrenOnly);
		// Cut-out shapes take precedence: when any are set, the masked image is used and showOv is
		// ignored.
		if (shapes.notEmpty()) {
			MaskedImage img = new MaskedImage((int)ScreenUtil.getWidth(), (int)ScreenUtil.getHeight());
			img.setShapes(shapes);
			root.addActor(img);//add masked image
		}else if(showOv) {
			ImageBuilder imgBuilder = ImageBuilder.create();
			imgBuilder.color("000000", 0.6f);
			imgBuilder.size(ScreenUtil.getWidth(), ScreenUtil.getHeight());
			// Every part here is built hidden. show() makes all root children visible together.
			imgBuilder.setVisible(false);
			imgBuilder.offset(0, 0);
			imgBuilder.setDepth(1);
			imgBuilder.touchable(false);
			imgBuilder.addTo(root);
			imgBuilder.build();
		}
		
		// An empty description means no popup is built, and show() then finds no label to
		// translate.
		if(!desc.isEmpty()) {
			GroupBuilder fBuilder = HudGroupBuilder.create();
			fBuilder.size(468, 237);
			fBuilder.position(popupX, popupY, popupAl);
			fBuilder.setVisible(false);
			fBuilder.name("desc");
			ImageBuilder content = ImageBuilder.create();
			content.ninePatch("board_guide", 100, 100, 100, 100);
			content.size(500, 237);
			content.setScaling(1);
			content.scale(1.1f);
			content.position(0, 0, Align.center);
			LabelBuilder lb = LabelBuilder.create();
			// The label holds the raw key at first. show() replaces it with the translated string.
			lb.text(desc);
			lb.font("font_unstroke");
			lb.color("ED7932");
			lb.fontScale(.6f);
			lb.wrap(true, 430);
			lb.position(0, 0, Align.center);
			lb.name("lb");
			fBuilder.children(new GroupBuilder[]{content, lb});
			fBuilder.addTo(root);
			fBuilder.build();
		}
		
		
		
		// Only h() sets this, so without a call to h() no hand is created.
		if (handAction != null) {
			ImageBuilder handBuilder = ImageBuilder.create();
			handBuilder.region("hand");
			handBuilder.position(handX, handY, handAl);
			handBuilder.setVisible(false);
			handBuilder.addTo(root);
			Actor hand = handBuilder.build();
			// The origin is the pivot for the rotateTo steps in the hand animations, for example
			// (0, 96) for the booster hands.
			hand.setOrigin(handOriginX, handOriginY);
			// Leaves the hand with only the configured animation.
			hand.clearActions();
			hand.addAction(handAction);
		}
		// An empty region name, the default, means no extra image is built.
		if(!extendImg.isEmpty()) {
			ImageBuilder extendBuilder = ImageBuilder.create();
			extendBuilder.region(extendImg);
			extendBuilder.position(imgX, imgY, imgAl);
			// imgScl(1, -1) flips the image vertically, as the arrow entries below do.
			extendBuilder.scaleXY(imgSclX, imgSclY);
			extendBuilder.setVisible(false);
			extendBuilder.addTo(root);
			Actor img = extendBuilder.build();
			if(imgAction != null) {
				img.addAction(imgAction);
			}
		}
		
		return this;
	}
	
	/**
	 * The text is an i18n key, not display text. It is looked up in show().
	 */
	public TutorialDto d(String i18n, int x, int y, int align) {
		desc = i18n;
		popupX = x;
		popupY = y;
		popupAl = align;
		return this;
	}
	
	public TutorialDto h(int x, int y, int align, int originX, int originY, Action action) {
		handX = x;
		handY = y;
		handAl = align;
		handOriginX = originX;
		handOriginY = originY;
		handAction = action;
		return this;
	}
	
	public TutorialDto showOv(boolean show) {
		showOv = show;
		return this;
	}
	
	/**
	 * Only hides the root. The actors stay on the HUD, and a later show() reuses them.
	 */
	public void hide() {
		if(root != null) {
			root.setVisible(false);
		}
	}
	
	public TutorialDto img(String region, float x, float y, int align) {
		extendImg = region;
		imgX = x;
		imgY = y;
		imgAl = align;
		return this;
	}
	
	public TutorialDto imgAction(Action action) {
		imgAction = action;
		return this;
	}
	
	public TutorialDto imgScl(int x, int y) {
		imgSclX = x;
		imgSclY = y;
		return this;
	}
	
	/**
	 * Each call adds one more uncovered area. The static entries all pass circles.
	 */
	public TutorialDto rect(Shape2D r) {
		shapes.add(r);
		return this;
	}
	
	public TutorialDto run(Runnable run) {
		begin = run;
		return this;
	}
	
	/**
	 * Can be called again after hide(), because build() runs only the first time.
	 */
	public void show() {
		if (!built) {
			build();
		}
		if(begin != null) {
			// Queued with postRunnable, so it runs later on the render thread, after this method
			// has returned and the overlay is visible.
			Gdx.app.postRunnable(begin);
		}
		// Raises the overlay above HUD actors that were added after it was built.
		root.toFront();
		root.setVisible(true);
		// The parts are built hidden and show with the root.
		for (Actor part : root.getChildren()) {
			part.setVisible(true);
		}
		// The path matches the group name "desc" and the label name "lb" set in build().
		Label lb = root.find("desc/lb",Label.class);
		if(lb != null) {
			// Looked up on every show, so the current language setting applies.
			lb.setText(MainGame.getAssets().getBundle(MainGame.getSession().setting.getI18nKey()).get(desc));
		}
	}

	static {
		// Level 1 has no description and no shapes, and showOv(false) drops the dark overlay. Only
		// the hand, rocking between 35 and -35 degrees at one second per swing, and the arrow
		// appear.
		tutorials.put(1, TutorialDto.of(1, TutorialType.IN_GAME)
				.h(0, -200, Align.center, 60, -100, Actions.forever(Actions.sequence(
						Actions.rotateTo(35, 1, Interpolation.smooth),
						Actions.rotateTo(-35, 1, Interpolation.smooth))))
				.img("arrow_2sides", 0, -100, Align.center)
				.showOv(false));
		// Read once at class initialization, so later changes to the shooter position do not move
		// these entries.
		Vector2 shooterPos = GameScreen.getInstance().shooterPosition;
		// Positions follow the shooter. With a shooter y of 200, the popup sits at 500, the arrow
		// at 390, and the radius-90 hole's y is screen height minus 210.
		tutorials.put(2, TutorialDto.of(2, TutorialType.IN_GAME)
				.d("tutorial_switch", 0, 300+(int)shooterPos.y, Align.center | Align.bottom)
				.img("arrow", 0, 190+(int)shooterPos.y, Align.center | Align.bottom).imgScl(1, -1)
				.rect(new Circle((int)shooterPos.x, ScreenUtil.getHeight()-(int)shooterPos.y-10, 90))
				.imgAction(Actions.forever(Actions.sequence(
						Actions.moveBy(0, -50, .3f, Interpolation.smooth),
						Actions.moveBy(0, 50, .3f, Interpolation.smooth))))
				);
		// This entry has no shapes, so the dark overlay is used. The start callback aims the
		// shooter instead of a hand showing the move.
		tutorials.put(3, TutorialDto.of(3, TutorialType.IN_GAME)
				.d("tutorial_wall", 0, 100, Align.center)
				.run(()->{
					// Screen coordinates have y pointing down, so (0, 340) is the left edge 340
					// pixels from the top, converted here to stage units.
					Vector2 aimAt = ScreenUtil.getStage().screenToStageCoordinates(new Vector2(0, 340));
					AimController.current.aimAt(aimAt, false);
					AimController.current.setAimVisible(true);
				})
				);
		// The four item tutorials (11, 13, 17, 20) differ only in text and x. The arrows sit at
		// 237, 357, 477 and 597, 120 apart, and each radius-50 hole is centred 40 to the right of
		// its arrow. Each arrow bobs 50 down and back, 0.3 s each way.
		tutorials.put(11, TutorialDto.of(11, TutorialType.IN_GAME)
				.d("item_tutor_desc_color", 0, 0, Align.center)
				.img("arrow", 237, GameScreen.getInstance().shooterPosition.y, Align.bottomLeft).imgScl(1, -1)
				.rect(new Circle(277, ScreenUtil.getHeight()-GameScreen.getInstance().shooterPosition.y+150, 50))
				.imgAction(Actions.forever(Actions.sequence(
						Actions.moveBy(0, -50, .3f, Interpolation.smooth),
						Actions.moveBy(0, 50, .3f, Interpolation.smooth))))
				);
		tutorials.put(13, TutorialDto.of(13, TutorialType.IN_GAME)
				.d("item_tutor_desc_laser", 0, 0, Align.center)
				.img("arrow", 357, GameScreen.getInstance().shooterPosition.y, Align.bottomLeft).imgScl(1, -1)
				.rect(new Circle(397, ScreenUtil.getHeight()-GameScreen.getInstance().shooterPosition.y+150, 50))
				.imgAction(Actions.forever(Actions.sequence(
						Actions.moveBy(0, -50, .3f, Interpolation.smooth),
						Actions.moveBy(0, 50, .3f, Interpolation.smooth))))
				);
		tutorials.put(17, TutorialDto.of(17, TutorialType.IN_GAME)
				.d("item_tutor_desc_line", 0, 0, Align.center)
				.img("arrow", 477, GameScreen.getInstance().shooterPosition.y, Align.bottomLeft).imgScl(1, -1)
				.rect(new Circle(517, ScreenUtil.getHeight()-GameScreen.getInstance().shooterPosition.y+150, 50))
				.imgAction(Actions.forever(Actions.sequence(
						Actions.moveBy(0, -50, .3f, Interpolation.smooth),
						Actions.moveBy(0, 50, .3f, Interpolation.smooth))))
				);
		tutorials.put(20, TutorialDto.of(20, TutorialType.IN_GAME)
				.d("item_tutor_desc_boom", 0, 0, Align.center)
				.img("arrow", 597, GameScreen.getInstance().shooterPosition.y, Align.bottomLeft).imgScl(1, -1)
				.rect(new Circle(637, ScreenUtil.getHeight()-GameScreen.getInstance().shooterPosition.y+150, 50))
				.imgAction(Actions.forever(Actions.sequence(
						Actions.moveBy(0, -50, .3f, Interpolation.smooth),
						Actions.moveBy(0, 50, .3f, Interpolation.smooth))))
				);
		// Booster entries take their key from the unlock level of booster items 1, 2 and 3.
		int level = BoosterDto.items.get(1).unlockLevel;
		// The hand loop fades in, drifts by (-130, 30) while tilting to 10 degrees over 0.7 s,
		// wobbles, fades out, then jumps back by (130, -30), so each pass starts from the same
		// spot.
		tutorials.put(level, TutorialDto.of(level, TutorialType.BOOST)
				.d("boost_desc_line", 0, 200, Align.center)
				.h(-20, -200, Align.center, 0, 96, Actions.forever(Actions.sequence(
						Actions.fadeOut(0),
						Actions.rotateTo(0),
						Actions.fadeIn(.1f),
						Actions.parallel(Actions.rotateTo(10, .7f),Actions.moveBy(-130, 30, .7f)),
						Actions.rotateTo(0, .2f, Interpolation.fastSlow), 
						Actions.rotateTo(10, .2f, Interpolation.slowFast),
						Actions.fadeOut(.2f),
						Actions.moveBy(130, -30))))
				.img("arrow", 160, -210, Align.center | Align.left)
				.rect(new Circle(190, ScreenUtil.getHeight() / 2 + 65, 62))
				.imgAction(Actions.forever(Actions.sequence(
						Actions.moveBy(0, -50, .4f, Interpolation.smooth),
						Actions.moveBy(0, 50, .4f, Interpolation.smooth))))
				);
		// Same animation as the first booster. Only the hand x (160), the arrow placement and the
		// hole centre x (360) change.
		level = BoosterDto.items.get(2).unlockLevel;
		tutorials.put(level, TutorialDto.of(level, TutorialType.BOOST)
				.d("boost_desc_launcher", 0, 200, Align.center)
				.h(160, -200, Align.center, 0, 96, Actions.forever(Actions.sequence(
						Actions.fadeOut(0),
						Actions.rotateTo(0),
						Actions.fadeIn(.1f),
						Actions.parallel(Actions.rotateTo(10, .7f),Actions.moveBy(-130, 30, .7f)),
						Actions.rotateTo(0, .2f, Interpolation.fastSlow), 
						Actions.rotateTo(10, .2f, Interpolation.slowFast),
						Actions.fadeOut(.2f),
						Actions.moveBy(130, -30))))
				.img("arrow", 0, -210, Align.center)
				.rect(new Circle(360, ScreenUtil.getHeight() / 2 + 65, 62))
				.imgAction(Actions.forever(Actions.sequence(
						Actions.moveBy(0, -50, .4f, Interpolation.smooth),
						Actions.moveBy(0, 50, .4f, Interpolation.smooth))))
				);
		// Third booster: hand x 320 and hole x 530, so the holes step 170 apart. All three holes
		// are at half the screen height plus 65, with radius 62.
		level = BoosterDto.items.get(3).unlockLevel;
		tutorials.put(level, TutorialDto.of(level, TutorialType.BOOST)
				.d("boost_desc_ball", 0, 200, Align.center)
				.h(320, -200, Align.center, 0, 96, Actions.forever(Actions.sequence(
						Actions.fadeOut(0),
						Actions.rotateTo(0),
						Actions.fadeIn(.1f),
						Actions.parallel(Actions.rotateTo(10, .7f),Actions.moveBy(-130, 30, .7f)),
						Actions.rotateTo(0, .2f, Interpolation.fastSlow), 
						Actions.rotateTo(10, .2f, Interpolation.slowFast),
						Actions.fadeOut(.2f),
						Actions.moveBy(130, -30))))
				.img("arrow", 160, -210, Align.center | Align.right)
				.rect(new Circle(530, ScreenUtil.getHeight() / 2 + 65, 62))
				.imgAction(Actions.forever(Actions.sequence(
						Actions.moveBy(0, -50, .4f, Interpolation.smooth),
						Actions.moveBy(0, 50, .4f, Interpolation.smooth))))
				);
	}
}
