/*
 * Loads application.yml from the working directory into a nested map, patches it with settings
 * taken from the registered connection, and writes the map back over the same file. writeYmal
 * loads the file and can first refresh a JSON file for a web relation. It then places each
 * relation's datasource config under spring.datasource.dynamic.datasource, replaces server.port
 * with the connection's port and dumps the result. getLocalYmal sets the shared file and yaml
 * fields, so it must run before writeLocalYmal. getDBSAddress reads the dbs section of the same
 * file.
 */
package com.evdaren.ymal;

import com.evdaren.address.JsonUtils;
import com.evdaren.connect.Connect;
import com.evdaren.entity.DBS;
import com.evdaren.entity.WebRelation;
import com.evdaren.entity.YmalRelation;
import com.evdaren.enums.FLAG;
import com.evdaren.register.Register;
import com.evdaren.transfor.MPProducer;
import com.evdaren.utils.MPUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

public class HandleYmal {

    /**
     * Set by every getLocalYmal call to application.yml under the working directory;
     * writeLocalYmal writes to whatever it last held.
     */
    private File file;

    /**
     * Created on each successful load and reused by writeLocalYmal for dumping.
     */
    private Yaml yaml;

    /**
     * 参数webRelation不为空时,同时更新其指向的本地json文件
     */
    public Boolean writeYmal(WebRelation webRelation, YmalRelation... ymalRelations){
        // Null when the path or file cannot be read; then nothing is written and false is
        // returned.
        Map<String, Object> localYmal = getLocalYmal();
        if (Objects.nonNull(localYmal)){
            if (Objects.nonNull(webRelation)){
                // In its offline branch this reloads the file from disk, so it sees the file as it
                // was before this call's changes.
                this.handleWebAddress(webRelation);
            }
            MPProducer mp = new MPProducer();
            for (YmalRelation ymalRelation : ymalRelations){
                // Config is fetched by the relation's config name and stored under its relation
                // name. Relations apply in order, so a later one with the same relation name
                // replaces an earlier one.
                Map<String, Object> coreConfig = mp.getCoreConfig("配置参数", ymalRelation.getConfigName());
                localYmal = this.convertYmal(localYmal, coreConfig, ymalRelation.getRelationName());
            }
            setServerPort(localYmal);
            writeLocalYmal(localYmal);
            return true;
        }
        return false;
    }

    /**
     * Rewrites the file with only the port override applied.
     */
    public Boolean writeYmal(){
        Map<String, Object> localYmal = getLocalYmal();
        if (Objects.nonNull(localYmal)){
            setServerPort(localYmal);
            writeLocalYmal(localYmal);
            return true;
        }
        return false;
    }

    public void handleWebAddress(WebRelation webRelation){

        Map<String, Object> webMap = new LinkedHashMap<>();

        Connect connect = Register.getConnect();

        // A true flag takes values from the live connection; otherwise they come from the local
        // file and this machine's IP. The port is a string in the first branch and an Integer in
        // the second.
        if (connect.getFlag()){
            webMap.put("ip", connect.getWsAddr().split(":")[0]);
            webMap.put("port", connect.getWsPort().toString());
            if (Objects.nonNull(webRelation.getConfig())){
                for (String cName : webRelation.getConfig()){
                    // Sections are copied in the order given, so a later key overwrites an earlier
                    // one, including ip or port.
                    Map<String, Object> map = connect.getCoreConfig(FLAG.配置参数, cName);
                    if (Objects.nonNull(map)){
                        for (Map.Entry<String, Object> entry : map.entrySet()){
                            webMap.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
        }
        else {
            Map<String, Object> localYmal = getLocalYmal();
            // Expects a server section whose port YAML parsed as an integer.
            Map<String, Object> serverMap = (Map<String, Object>) localYmal.get("server");
            Integer port = (Integer) serverMap.get("port");
            webMap.put("port", port);
            webMap.put("ip", MPUtils.getLocalIP());
            if (Objects.nonNull(webRelation.getConfig())){
                for (String cName : webRelation.getConfig()){
                    Map<String, Object> map = (Map<String, Object>) localYmal.get(cName);
                    if (Objects.nonNull(map)){
                        for (Map.Entry<String, Object> entry : map.entrySet()){
                            webMap.put(entry.getKey(), entry.getValue());
                        }
                    }
                }
            }
        }

        if (Objects.nonNull(webMap)){
            try{
                // Any exception here is caught and ignored, so writeYmal continues with the
                // datasource merge.
                String filePath = webRelation.getFilePath();
                JsonUtils.read(filePath);
                JsonUtils.update(webMap, filePath);
                JsonUtils.read(filePath);
            }
            catch (Exception e){

            }
        }
    }

    private void setServerPort(Map<String, Object> localYmal){
        Connect connect = Register.getConnect();
        try {
            // If server or the Core's port is missing, the caught exception leaves the port from the file.
            Map<String, Object> serverMap = (Map<String, Object>)localYmal.get("server");
            serverMap.put("port", Objects.requireNonNull(connect.getWsPort()));
            System.out.println("|----Plugin----重置服务端口-"+connect.getWsPort()+"-成功---|");
        }
        catch (Exception e){
            System.err.println("|----Error----重置端口号失败,已使用本地默认端口----|");
        }
    }

    private void writeLocalYmal(Map<String, Object> localYmal){
        try {
            // The whole file is replaced by the dumped map, so comments and layout in the original
            // YAML are not kept.
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(yaml.dumpAsMap(localYmal));
            fileWriter.flush();
            fileWriter.close();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private Map<String, Object> convertYmal(Map<String, Object> localYmal, Map<String, Object> coreConfig, String relationName){
        try {
            // 写入 spring.datasource.dynamic.datasource 下的数据源配置
            Map<String, Object> springMap = (Map<String, Object>)localYmal.get("spring");
            Map<String, Object> datasourceMap = (Map<String, Object>)springMap.get("datasource");
            Map<String, Object> dynamicMap = (Map<String, Object>)datasourceMap.get("dynamic");
            Map<String, Object> datasource = (Map<String, Object>)dynamicMap.get("datasource");
            // Every level and the Core's config must exist, or the exception is caught and the map is
            // returned unchanged. An entry with the same name is replaced.
            datasource.put(relationName, Objects.requireNonNull(coreConfig));
            System.out.println("|----Plugin----重置数据库配置-"+relationName+"-成功---|");
        }
        catch (Exception e){
            System.err.println("|----Error----重置数据库配置失败,已使用本地默认配置----|");
        }
        return localYmal;
    }

    private Map<String, Object> getLocalYmal(){

        String filePath = "";

        try {
            // The canonical path of an empty-named File is the process's working directory.
            filePath = new File("").getCanonicalPath();
        }
        catch (Exception e){
            System.err.println("|----Error----获取本地路径失败----|");
            return null;
        }

        file = new File(filePath + "/application.yml");

        try (InputStream in = new FileInputStream(file)) {
            yaml = new Yaml();
            // An empty file loads as null, which callers treat like a read failure.
            return yaml.load(in);
        }
        catch (Exception e){
            System.err.println("|----Error----读取本地yml文件失败----|");
            return null;
        }
    }

    public DBS getDBSAddress(){

        Map<String, Object> localYmal = getLocalYmal();
        // Needs a dbs section with IP and an integer Port; a missing IP becomes the string "null".
        Map<String, Object> dbsMap = (Map<String, Object>) localYmal.get("dbs");

        return new DBS(String.valueOf(dbsMap.get("IP")), (Integer) dbsMap.get("Port"));
    }
}
