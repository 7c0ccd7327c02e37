/*
 * Static table of the six supported languages keyed by id, with a lookup from language code to id.
 */
package com.core.model.dto;

import com.badlogic.gdx.utils.IntMap;

public class LangDto {
    
    public static IntMap<LangDto> langs = new IntMap<>();
    
    static {
        langs.put(1, LangDto.of(1, "en", "English", "lang_en"));
        langs.put(2, LangDto.of(2, "vi", "Tiếng Việt", "lang_vi"));
        langs.put(3, LangDto.of(3, "es", "Espanol", "lang_es"));
        langs.put(4, LangDto.of(4, "fr", "Français", "lang_fr"));
        langs.put(5, LangDto.of(5, "id", "Indonesia", "lang_id"));
        langs.put(6, LangDto.of(6, "pt", "Português", "lang_pt"));
    }
    
    public int id;
    public String name;
    public String code;
    public String resKey;
    
    /**
     * Scans the entries comparing codes, so "fr" gives 4; an unknown or null code matches nothing
     * and falls back to the id of entry 1, whose code is "en".
     */
    public static int getLocaleByCode(String code) {
        
        for (IntMap.Entry<LangDto> next : langs) {
            if (next.value.code.equals(code)) {
                return next.key;
            }
        }
        return langs.get(1).id;
    }
    
    public static LangDto of(int id, String code, String name, String resKey) {
        
        LangDto dto = new LangDto();
        dto.id = id;
        dto.code = code;
        dto.name = name;
        dto.resKey = resKey;
        return dto;
    }
}
