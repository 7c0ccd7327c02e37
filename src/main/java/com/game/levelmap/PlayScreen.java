/*
 * The play screen hosts the board inside a panel built once from the shared HUD root. The first
 * prepare builds the panel, registers it as "play" and this screen as "playHandler", and moves the
 * GameScreen board and the HUD's header and footer into it. Every prepare then adds the HUD to the
 * ui layer and fires a "play" event that resets the current level. show picks the background for
 * the level, hide hides the panel and tutorials and stops scrolling, and onEvent handles HUD
 * events.
 */
package com.game.levelmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.core.model.composite.Level;
import com.core.model.dto.TutorialDto;
import com.core.util.BaseScreen;
import com.core.util.ScreenLayer;
import com.core.util.ScreenUtil;
import com.core.util.SoundPlayer;
import com.core.utils.hud.AlignedGroup;
import com.core.utils.hud.HudRoot;
import com.core.utils.hud.ToggleButton;
import com.core.utils.hud.builder.GroupBuilder;
import com.core.utils.hud.builder.HudGroupBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.HudListener;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.board.GameConfig;
import com.game.board.GameScreen;
import com.game.popup.ItemSelectPopup;

public class PlayScreen extends BaseScreen implements HudListener {

    HudRoot hudRoot;
    AlignedGroup playPanel;
    /**
     * Set on the first prepare so the panel is built only once.
     */
    boolean initialized;

    private void buildPanel() {
        GroupBuilder builder = HudGroupBuilder.create();
        builder.size(hudRoot.getWidth(), hudRoot.getHeight());
        builder.offset(0, 0);
        builder.align(Align.center);
        builder.name("playUI");
        builder.addTo(hudRoot);
        ImageBuilder background = ImageBuilder.create();
        background.region("bg1");
        background.align(Align.center);
        background.name("bg");
        builder.children(background);
        playPanel = (AlignedGroup) builder.build();
        new ItemSelectPopup();
        // childrenOnly keeps the panel itself out of hit tests while its children still receive
        // touches.
        playPanel.setTouchable(Touchable.childrenOnly);
        hudRoot.register("play", playPanel);
        hudRoot.registerHandler("playHandler", this);
        // Adding the singleton board here moves it into this panel's group.
        playPanel.addActor(GameScreen.getInstance());
        Actor headerGroup = MainGame.getHud().find("header", Actor.class);
        headerGroup.setPosition(playPanel.getX(Align.center), playPanel.getY(Align.top), Align.top | Align.center);
        playPanel.addActor(headerGroup);
        Actor footerGroup = MainGame.getHud().find("footer", Actor.class);
        // The footer is lifted by the ads banner height; with a 50-unit banner, its center sits 50
        // above the panel bottom.
        int footerScreenHeight = 0 + GameConfig.getAdsBannerHeight();
        footerGroup.setPosition(playPanel.getX(Align.center), playPanel.getY() + footerScreenHeight, Align.center);
        playPanel.addActor(footerGroup);
    }

    public void fadeBackground(Color color, float duration) {
        // The image is the one named bg in buildPanel.
        Image image = playPanel.find("bg", Image.class);
        image.addAction(Actions.color(color, duration));
    }

    @Override
    public boolean onEvent(Actor actor, String name, int intParameter, Object objParameter) {
        switch (name) {
            case "play":
                // Order matters: the level number is set, the level is reset, then both refresh
                // actions are re-dispatched through onEvent.
                GameController.levelNumber = intParameter;
                GameController.getInstance().resetLevel();
                onEvent(actor, "updateLevel", intParameter, objParameter);
                onEvent(actor, "updateItem", intParameter, objParameter);

                break;
            case "hideTutorial":
                // Hides every tutorial in the shared tutorials map.
                for (TutorialDto tutorialDto : TutorialDto.tutorials.values()) {
                    tutorialDto.hide();
                }
                break;
            case "hintAction":
                // Each call replaces the image's wobble with a new forever action. With no break,
                // hintAction then runs into updateItem as well.
                playPanel.find("hint", ToggleButton.class).getImage().clearActions();
                // One wobble cycle lasts 1.9 s: a 0.5 s wait, four 0.1 s turns, then a 1 s wait.
                playPanel.find("hint", ToggleButton.class)
                        .getImage()
                        .addAction(Actions.forever(
                                Actions.sequence(
                                        Actions.delay(0.5f),
                                        Actions.rotateTo(-10, 0.1f),
                                        Actions.rotateTo(10, 0.1f),
                                        Actions.rotateTo(-10, 0.1f),
                                        Actions.rotateTo(0, 0.1f),
                                        Actions.delay(1.0f))
                        ));
            case "updateItem":
                refreshItems();
                break;
            case "retry":
                SoundPlayer.play("click.mp3");
                break;
            case "pause":
                SoundPlayer.play("click.mp3");
                MainGame.getHud().sendEvent("pauseHandler", "show", 0, null);
                break;
            case "next":
                SoundPlayer.play("click.mp3");
                break;
            case "share":
                SoundPlayer.play("click.mp3");
                MainGame.getPlatform().shareScreenshot();
                break;
            case "locale_change":
                // The locale comes from the saved settings, as in prepare.
                String locale = MainGame.getSession().setting.getI18nKey();
                MainGame.getAssets().setLocale(locale);
                break;
        }
        // Every event name, known or not, is reported as handled.
        return true;
    }

    private void refreshItems() {
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return super.onKeyDown(keyCode);
    }

    @Override
    public void dispose() {

    }

    @Override
    public void hide() {
        super.hide();
        playPanel.setVisible(false);
        // Sent through the HUD to playHandler, which is this screen, so it lands in the
        // hideTutorial case.
        MainGame.getHud().sendEvent("playHandler","hideTutorial",0,null);
        GameScreen.getInstance().stopScroll();
    }

    @Override
    public void render(float delta) {
        super.render(delta);
    }

    @Override
    public void update() {
    }

    @Override
    public void show() {
        super.show();
        playPanel.setVisible(true);

        Image image = playPanel.find("bg", Image.class);

        // Backgrounds cycle through bg1 to bg5 every levelPerBg levels. With 50 per background,
        // levels 1–50 use bg1, 51–100 use bg2, and 251 wraps back to bg1.
        int bgIndex = (((GameController.levelNumber - 1) / Level.levelPerBg) + 1 - 1) % 5;
        // Java division and remainder keep the sign, so a level below 1 can give a negative index,
        // which the clamp lifts to 1. For level -100: -101 / 50 is -2, -2 % 5 is -2, plus 1 is -1,
        // clamped to 1.
        bgIndex = MathUtils.clamp(bgIndex + 1, 1, 5);

        // Background regions are looked up by name in the ui atlas, bg1 to bg5.
        image.setDrawable(new TextureRegionDrawable(MainGame.getAssets().findRegion("ui", "bg" + bgIndex)));

    }

    @Override
    public void prepare() {

        if (!initialized) {
            setScreenName("PlayScreen");
            initialized = true;
            hudRoot = MainGame.getHud();
            MainGame.getAssets().setLocale(MainGame.getSession().setting.getI18nKey());
            buildPanel();
        }
        // Runs on every prepare, unlike the one-time build above.
        ScreenUtil.addToLayer(ScreenLayer.ui, hudRoot);
        // Each prepare replays the play event, so the current level is reset whenever the screen
        // is prepared.
        onEvent(null, "play", GameController.levelNumber, null);
    }
}
