/*
 * Holds the sound, music and vibration switches and the chosen language, both as an id into
 * LangDto.langs and as that entry's code. reBalance derives the code from the id, first replacing
 * any id outside 1..7 with the platform language's id, so the default of -1 is swapped for a
 * listed id.
 */
package com.core.model.composite;

import com.core.model.dto.LangDto;
import com.core.model.prefs.Model;
import com.game.MainGame;

public class Setting implements Model<Setting> {
    
    public boolean soundOn;
    public boolean musicOn;
    public boolean vibrateOn;
    public int     localeId;
    public String  locale;
    
    public static Setting ofDefault() {
        
        Setting setting = new Setting();
        setting.soundOn = true;
        setting.musicOn = true;
        setting.vibrateOn = false;
        setting.localeId = -1;
        setting.locale = "";
        return setting;
    }
    
    public String getI18nKey() {
        
        // Resolves the code first, so a locale of "vi" yields "lang_vi".
        reBalance();
        return "lang_" + locale;
    }
    
    @Override
    public void reBalance() {
        
        if (localeId < 1 || localeId > 7) {
            localeId = LangDto.getLocaleByCode(MainGame.getPlatform().getLanguage());
        }
        locale = LangDto.langs.get(localeId).code;
    }
    
    /**
     * localeId must be a key of LangDto.langs; IntMap.get returns null otherwise, and reading code
     * then throws.
     */
    public void setLocaleId(int localeId) {
        
        this.localeId = localeId;
        this.locale = LangDto.langs.get(localeId).code;
        MainGame.saveSession();
    }
}
