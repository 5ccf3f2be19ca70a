/*
 * Reads a file under the working directory and prints its contents with spaces removed, or
 * overwrites a file there with a map serialized as a single JSON object. Both methods build the
 * path as projectPath concatenated with the given relative path. projectPath is set only in read,
 * so update depends on a prior read. Errors go to stderr and are not rethrown.
 */
package com.evdaren.address;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;

public class JsonUtils {

    /**
     * 获取当前项目路径
     */
    public static String projectPath;

    /**
     * 文件读取
     *
     * @param filePath 文件相对路径
     */
    public static void read(String filePath) {
        try {
            //获取当前项目路径
            projectPath = Project.getProjectPath();
        } catch (IOException e) {
            System.err.println("|----Error----获取当前项目路径失败----|");
        }
        System.out.println("|----Plugin----文件路径:" + projectPath + filePath + "----|");

        File file = new File(projectPath + filePath);
        try (InputStream in = new FileInputStream(file)) {
            StringBuilder sb = new StringBuilder();
            String line = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            //循环读取
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            // Lines are already joined with no separator, and every space is then dropped, so {
            // "a": 1 } prints as {"a":1}. The result is only printed, not returned.
            String result = sb.toString().replaceAll("\r\n", "").replaceAll(" +","");
            System.out.println("|----Plugin----文件获取成功" + result + "----|");
        } catch (IOException e) {
            System.err.println("|----Error----无法读取文件，请确认项目同级文件夹下文件是否存在----|");
        }
    }

    /**
     * 文件更新，将map中的键值写为文件的全部内容
     * @param map      写入的键值
     * @param filePath 文件相对路径
     */
    public static void update(Map<String, Object> map, String filePath) {

        // 新建json对象
        JSONObject nItem = new JSONObject();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            nItem.put(entry.getKey(), entry.getValue());
        }
        // 将新json对象转为string
        String nContent = JSON.toJSONString(nItem);
        BufferedWriter bw = null;
        try {
            // 构造写文件流
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(projectPath + filePath)));
            bw.write("");
            // 写文件
            bw.write(nContent);
            bw.close();
            System.out.println("|----Plugin----文件修改成功----|");
        } catch (IOException e) {
            System.err.println("|----Error----文件写入失败----|");
        } finally {
            // 关闭输出流
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                System.err.println("|----Error----输出流关闭失败----|");
            }
        }
    }
}
