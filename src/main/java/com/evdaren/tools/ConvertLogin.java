/*
 * Maps a Core reply into the plugin's result format: code 200 with its data, or 201 with an error
 * text.
 */
package com.evdaren.tools;

import com.evdaren.entity.DIFMsg;
import com.evdaren.entity.DifMsgResult;

import java.util.Objects;

public class ConvertLogin {
    /**
     * 将与CORE对接中的重要类DIfMsg转换为插件系统统一格式类DifMsgResult
     */
    public static DifMsgResult convert(DIFMsg difMsg){
        DifMsgResult res=new DifMsgResult();
        if(Objects.nonNull(difMsg)){
            // Only an empty error string counts as success; a null error takes the 201 branch with
            // null data.
            if (("").equals(difMsg.getError())){
                res.setCode(200);
                res.setData(difMsg.getData());
            }else{
                res.setCode(201);
                res.setData(difMsg.getError());
            }
        }else {
            // A null reply is treated as Core being unreachable.
            res.setCode(201);
            res.setData("无法连接至核心服务器");
        }

        return res;
    }
}
