package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds ring entries from numbered subdirectories under RING_ROOT. Each entry is keyed by its
 * directory name.
 */
public class RingManager {
    private static RingManager instance;
    /**
     * Reads the JSON text of a ring's txt file. Any exception, including a missing "RingTypes"
     * array, is printed and returns null.
     */
    private RecurrenceRule parseRing(String str){
    		try{
    	    	RecurrenceRule rule = new RecurrenceRule();
		    	List<String> str1 = new ArrayList<String>();
		    	JSONObject jsonObj = new JSONObject(str);
		    	rule.ringName = jsonObj.optString("RingName");
		    	rule.until = jsonObj.optString("RingDescribe");
		    	JSONArray dataA = jsonObj.optJSONArray("RingTypes");
		    	for(int i=0,l=dataA.length();i<l;i++){
		    		JSONObject jObject = dataA.getJSONObject(i);
		    		String s1 = jObject.optString("RingType");
		    		str1.add(s1);
		    	}
		    	rule.byDayList = str1;
		    	return rule;
    		}catch(Exception e){
    			e.printStackTrace();
    		}
    		return null;
    }

    public static RingManager getInstance() {
        if (instance == null) {
            synchronized (RingManager.class) {
                if (instance == null) {
                    instance = new RingManager();
                }
            }
        }

        return instance;
    }

    private List<RecurrenceRule> rings;
    private Map<String, RecurrenceRule> ringMap = new HashMap<>();
    private RingManager() {
    }
    /**
     * Empties the map and drops the cached list, so the next scan starts from nothing.
     */
    public  void clear3() {
            ringMap.clear();
            rings = null;
    }
    /**
     * Only subdirectories with all-digit names that hold a file named config.<ext> are used.
     * Results merge into ringMap, so scanning twice without clear3 updates the existing entries.
     */
    public  void scanDirectory(File dir) {

        if (!dir.exists()) {
            return;
        }

        // Matches names with exactly one dot: group 1 is the base name and group 2 the extension.
        // "a.b.c" and "readme" do not match.
        Pattern regex = Pattern.compile("([^\\.]*)\\.([^\\.]*)");
        String[] files = dir.list();
        for (int i = 0; i < files.length; i++) {
			File f = new File(dir,files[i]);
			if(!f.isDirectory()||!isNumeric(f.getName())) continue;
            String[] subFiles = f.list();
            if(!hasConfig(subFiles,regex,f))continue;
			if (ringMap.get(f.getName()) == null) {
				ringMap.put(f.getName(), new RecurrenceRule());
				ringMap.get(f.getName()).hasCount = true;
			}
			for(int j = 0; j < subFiles.length;j++) {
				Matcher m = regex.matcher(subFiles[j]);
				if (m.matches()) {
					String type = m.group(2);
					String pathName = f.getAbsolutePath() + "/" + subFiles[j];
					String byDay = f.getName();
                    if (RingFileUtils.isSoundExt(type)) {
						// With several sound files in one directory, the last one listed wins.
						ringMap.get(byDay).weekStart = pathName;
                    }

                    if (RingFileUtils.isImageExt(type)) {
							if (ringMap.get(byDay).byMonthList == null)
								ringMap.get(byDay).byMonthList = new ArrayList<String>();
							ringMap.get(byDay).byMonthList.add(pathName);
                    }
                    if(isTxt(type)){
						RecurrenceRule rule2 = ringMap.get(byDay);
						RecurrenceRule rule = parseRing(RingFileUtils.readContent(pathName));
						// An unparsable txt leaves the entry with only its sound and image paths.
						if(rule == null) continue;
						rule2.ringName = rule.ringName;
						rule2.until = rule.until;
						rule2.byDayList = rule.byDayList;
                    }

				}
			}
        }
    }

	private boolean hasConfig(String[] files, Pattern regex, File f) {
		for(int j = 0; j < files.length;j++) {
			Matcher m = regex.matcher(files[j]);
			if (m.matches()) {				
				String value = m.group(1);
				if(value.equals("config")){
					return true;
				}
			}
		}
		return false;
	}
    public boolean isNumeric(String s){  
    	// "[0-9]*" also matches the empty string.
    	return Pattern.compile("[0-9]*").matcher(s).matches();    
	} 
    
    private boolean isTxt(String extension){
    	if(extension == null){
    		return false;
    	}
    	if(extension.toLowerCase().equals("txt")){
   		return true;
    		}else{
 
    		return false;
    	}
    }

    public List<RecurrenceRule> getRings() {
    		// Every call rescans the disk, so the null check below always builds a fresh list.
    		clear3();
    		scanDirectory(new File(RingFileUtils.RING_ROOT));
			if(rings == null){
				rings = new ArrayList<>(ringMap.values());
			}

        return rings;
    }
}
