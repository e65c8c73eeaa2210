/*
 * Parses the data object of an init response into a GameInfor and also stores that object's JSON
 * text in Conet.gamedata.
 */
package com.belvotia.biz;

import com.belvotia.bean.GameInfor;
import com.belvotia.util.Conet;

import org.json.JSONObject;

/**
 * 解析初始化接口中的游戏信息（data字段）
 */
public class GameInforBiz {

    public GameInfor getGameInformation(String json) throws Exception {
        JSONObject data = new JSONObject(json).getJSONObject("data");
        Conet.gamedata = data.toString();
        // The opt getters default missing fields to 0 or an empty string; only a missing data
        // object throws.
        return new GameInfor(data.optInt("notice_status"), data.optInt("status"),
                data.optString("title"), data.optString("notice"), data.optString("currency"));
    }
}
