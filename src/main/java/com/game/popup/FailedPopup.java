/*
 * Builds a fixed-size "level failed" dialog from HUD builders and registers it with the HUD as
 * "failed" and as the handler "failedHandler", with its two buttons bound to the "replay" and
 * "cancel" events. All behaviour runs through onEvent. "show" fills in the level number and score,
 * then attaches and shows the popup, going through a fullscreen ad first on later levels. "replay"
 * resets the level and reuses the "hide" branch, "cancel" hides the dialog and switches to the
 * menu screen, and "locale_change" rewrites the button texts in the reloaded bundle.
 */
package com.game.popup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.core.util.SoundPlayer;
import com.core.utils.hud.builder.ButtonBuilder;
import com.core.utils.hud.builder.ImageBuilder;
import com.core.utils.hud.builder.LabelBuilder;
import com.core.utils.hud.HudListener;
import com.game.MainGame;
import com.game.board.GameController;
import com.game.board.GameConfig;

public class FailedPopup extends PopupBase implements HudListener {

    public FailedPopup() {
        setSize(616, 650);
        ImageBuilder.create().region("com_nine").position(0, 0, Align.center).addTo(this).build();
        ImageBuilder.create().region("fail_rib").position(0, -160, Align.center | Align.top).addTo(this).build();

        ImageBuilder.create().region("com_small_board").position(0, 350, Align.center | Align.bottom).addTo(this).build();
        // The level text "1" is only a placeholder; the "show" event rewrites lb_level with the
        // current level number.
        LabelBuilder.create().text(bundle.get("level") + "1").fontScale(1.1f).offset(0, -40).align(Align.center | Align.top).name("lb_level").addTo(this).build();
        // The 1000 is likewise a placeholder score, replaced from the session's play data on
        // "show".
        LabelBuilder.create().font("font_unstroke").value(1000).color("#FF505C").fontScale(1.1f).offset(0, 90).align(Align.center).name("lb_score").addTo(this).build();

        ButtonBuilder.create().region("com_btn_green").position(0, 210, Align.center | Align.bottom).addTo(this).name("replay").children(
                LabelBuilder.create().text(bundle.get("replay")).fontScale(0.8f).offset(0, 5).align(Align.center).name("lb")).build();

        ButtonBuilder.create().region("com_btn_red").position(0, 73, Align.center | Align.bottom).addTo(this).name("cancel").children(
                LabelBuilder.create().text(bundle.get("quit").toUpperCase()).fontScale(0.8f).offset(0, 5).align(Align.center).name("lb")).build();

        // The bound click paths join the registered name "failed" with the button names "replay"
        // and "cancel" given above, so those names must stay in step.
        registerHandlers();
    }

    @Override
    public void show() {
        super.show();
    }

    void registerHandlers() {
        MainGame.getHud().register("failed", this);
        MainGame.getHud().registerHandler("failedHandler", this);
        MainGame.getHud().bindClick("failed/replay", "failedHandler", "replay", 0, null);
        MainGame.getHud().bindClick("failed/cancel", "failedHandler", "cancel", 0, null);
    }

    @Override
    public boolean onEvent(Actor sender, String event, int code, Object data) {
        switch (event) {
            case "show":
                setX(0);
                find("lb_level", Label.class).setText(bundle.get("level") + " " + GameController.levelNumber);
                find("lb_score", Label.class).setText(MainGame.getSession().playData.score);
                // The comparison is strict: with a configured threshold of 5, failing level 5
                // shows the popup at once, while failing level 6 goes through showAdThen first.
                if (GameController.levelNumber > GameConfig.getLevelToShowFullscreen()) {
                    // The first callback given to showAdThen does nothing; the popup is attached
                    // and shown only from the second one.
                    MainGame.showAdThen(() -> {
                    }, () -> {
                        MainGame.getHud().addAligned(this, Align.center);
                        show();
                    });
                } else {
                    MainGame.getHud().addAligned(this, Align.center);
                    show();
                }
                break;
            case "replay":
                GameController.getInstance().resetLevel();
                // Replay reuses the "hide" branch, so the click sound and hide() run in one place.
                onEvent(sender, "hide", 0, null);
                break;
            case "cancel":
                SoundPlayer.play("click.mp3");
                hide();
                MainGame.getCurrentScreen().switchScreen(MainGame.getMenuScreen());
                break;
            case "locale_change":
                reloadLocale();
                // After reloadLocale the button labels keep their old text until they are set
                // again here from the fresh bundle.
                find("replay/lb", Label.class).setText(bundle.get("replay"));
                find("cancel/lb", Label.class).setText(bundle.get("quit").toUpperCase());
                break;
            case "hide":
                SoundPlayer.play("click.mp3");
                hide();
                break;
        }
        // Every event, known or not, reports true.
        return true;
    }
}
