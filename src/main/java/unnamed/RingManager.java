/*
 * Scans a ring directory for subfolders with numeric names and turns each one into a
 * RecurrenceRule. Each rule holds a sound path and image paths, plus the name, description and
 * types read from a JSON text file. Entries live in ringMap, keyed by folder name. getRings clears
 * the map, rescans RingFileUtils.RING_ROOT and returns a freshly built list on every call. The
 * single instance is created lazily with double-checked locking.
 */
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

public class RingManager {
    private static RingManager instance;
    /**
     * Reads RingName, RingDescribe and RingType from each element of RingTypes. If RingTypes is
     * missing, optJSONArray returns null and the loop throws. Every exception is printed, and the
     * method returns null.
     */
    private RecurrenceRule parseRing(String json){
    		try{
    	    	RecurrenceRule rule = new RecurrenceRule();
		    	List<String> ringTypes = new ArrayList<String>();
		    	JSONObject jsonObj = new JSONObject(json);
		    	rule.ringName = jsonObj.optString("RingName");
		    	rule.description = jsonObj.optString("RingDescribe");
		    	JSONArray typeArray = jsonObj.optJSONArray("RingTypes");
		    	for(int i=0,l=typeArray.length();i<l;i++){
		    		JSONObject jObject = typeArray.getJSONObject(i);
		    		String ringType = jObject.optString("RingType");
		    		ringTypes.add(ringType);
		    	}
		    	rule.ringTypes = ringTypes;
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
    public  void clear() {
            ringMap.clear();
            rings = null;
    }
    /**
     * Only subdirectories with all-digit names that hold a file named config.<ext> are used.
     * Results merge into ringMap, so scanning twice without clear updates the existing entries.
     */
    public  void scanDirectory(File dir) {

        if (!dir.exists()) {
            return;
        }

        // Matches only names with exactly one dot and splits them into base and extension. For
        // example, "a.mp3" matches, while "a.b.mp3" and "readme" do not.
        Pattern regex = Pattern.compile("([^\\.]*)\\.([^\\.]*)");
        String[] files = dir.list();
        for (int i = 0; i < files.length; i++) {
			File f = new File(dir,files[i]);
			// The pattern [0-9]* also accepts an empty string.
			if(!f.isDirectory()||!isNumeric(f.getName())) continue;
            String[] subFiles = f.list();
            if(!hasConfig(subFiles,regex,f))continue;
			// A new entry starts with hasCount set to true. An entry left over from an earlier
			// scan is updated in place.
			if (ringMap.get(f.getName()) == null) {
				ringMap.put(f.getName(), new RecurrenceRule());
				ringMap.get(f.getName()).hasCount = true;
			}
			// The last sound file in the listing sets soundPath. Every .txt file is parsed, not
			// only the config file.
			for(int j = 0; j < subFiles.length;j++) {
				Matcher m = regex.matcher(subFiles[j]);
				if (m.matches()) {
					String type = m.group(2);
					String pathName = f.getAbsolutePath() + "/" + subFiles[j];
					String dirName = f.getName();
                    if (RingFileUtils.isSoundExt(type)) {
						ringMap.get(dirName).soundPath = pathName;
                    }

                    if (RingFileUtils.isImageExt(type)) {
							if (ringMap.get(dirName).imagePaths == null)
								ringMap.get(dirName).imagePaths = new ArrayList<String>();
							ringMap.get(dirName).imagePaths.add(pathName);
                    }
                    if(isTxt(type)){
						RecurrenceRule ring = ringMap.get(dirName);
						RecurrenceRule rule = parseRing(RingFileUtils.readContent(pathName));
						// If parsing fails, this file is skipped and the fields set earlier are
						// kept.
						if(rule == null) continue;
						ring.ringName = rule.ringName;
						ring.description = rule.description;
						ring.ringTypes = rule.ringTypes;
                    }

				}
			}
        }
    }

	/**
	 * Returns true when any file's base name is exactly "config", whatever its extension, for
	 * example config.txt or config.json.
	 */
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
    		clear();
    		scanDirectory(new File(RingFileUtils.RING_ROOT));
			// rings is always null after clear(), so the list is rebuilt on every call.
			if(rings == null){
				rings = new ArrayList<>(ringMap.values());
			}

        return rings;
    }
}
