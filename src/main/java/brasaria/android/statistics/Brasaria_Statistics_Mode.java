/*
 * Appends one JSON line per event to an app-private file, opening and closing it on each call so
 * entries land in call order. Map entries become fields, then "type" and "tag" are added and
 * replace any map keys of the same name. Failures are logged and the entry is dropped.
 */
package brasaria.android.statistics;

import android.content.Context;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

/** 游戏日志：每条一行 JSON，追加到应用私有文件 **/
public class Brasaria_Statistics_Mode {

	/**
	 * The tests' gameLog helper reads this file back line by line.
	 */
	public static final String GameLogFile = "brasaria_gamelog";

	public void saveGameLog(String type, String tag, Map<String, ?> map, Context con) {
		try {
			JSONObject log = new JSONObject(map);
			log.put("type", type);
			log.put("tag", tag);
			// MODE_APPEND keeps earlier entries; the file is created on the first write.
			FileOutputStream out = con.openFileOutput(GameLogFile, Context.MODE_APPEND);
			out.write((log.toString() + "\n").getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (Exception e) {
			Logs.e("info", "saveGameLog e = " + e);
		}
	}
}
