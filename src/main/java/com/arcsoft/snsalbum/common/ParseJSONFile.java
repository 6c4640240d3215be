/*
 * Fetches JSON over HTTP and turns it into SoundListInfo entries that tie a page index to a sound
 * duration and a file name, then answers per-page lookups against those entries.
 * getSoundListInfosFromJSON posts to the URL and catches every failure, returning the entries
 * parsed before it; getListSoundInfo uses a plain GET, trims the body to its outermost brackets
 * and passes exceptions to the caller. getCurPageSoundUrl matches a page's file name against the
 * last path segment of each candidate URL.
 */
package com.arcsoft.snsalbum.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJSONFile {
	/**
	 * Null or empty URL returns null. Otherwise the body is read only when the status is 200; any
	 * other status gives an empty string. Lines are joined with no separators.
	 */
	public static String getJSONContent(String jsonFileUrl) throws Exception {
		String json = null;
		if ((jsonFileUrl == null) || (jsonFileUrl.length() == 0))
			return json;
		
		StringBuffer sb = new StringBuffer();
		
		// The request is a POST with no body.
		HttpPost httpRequest = new HttpPost(jsonFileUrl);
		
        HttpClient httpclient = new DefaultHttpClient();
       
        HttpResponse response = httpclient.execute(httpRequest);
        HttpEntity entity = response.getEntity();
        if (response.getStatusLine().getStatusCode() == 200) {
        	if (entity != null) {
        		// InputStreamReader decodes with the platform default charset.
        		BufferedReader bufReader = new BufferedReader(new InputStreamReader(entity.getContent()));
        		String line = null;
        		while ((line = bufReader.readLine()) != null) {
        			sb.append(line);
        		}
        		bufReader.close();
        	}	
        }
        
        json = sb.toString();
		return json;
	}
	
	/*
	 * get sound list information from the JSON file
	 */
	public static List<SoundListInfo> getSoundListInfosFromJSON(String jsonFileUrl) {
		List<SoundListInfo> listSoundListInfo = new ArrayList<SoundListInfo>();
		try {
			String json = getJSONContent(jsonFileUrl);
			// A null string from an empty URL, or an empty body from a non-200 status, makes this
			// throw; the catch below then leaves the list empty.
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				// Each object needs integer pageid and len and a string videofile; a missing key
				// throws and ends the loop, keeping the entries added before it.
				int pageIndex = obj.getInt("pageid");
				int soundDuration = obj.getInt("len");
				String soundFileName = obj.getString("videofile");
				listSoundListInfo.add(new SoundListInfo(pageIndex, soundDuration, soundFileName));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return listSoundListInfo;
	}
	
	/*
	 * get file name from the file url string
	 * */
	public static String getFileNameFromUrl(String url) {
		String fileName = null;
		
		// A url with no separator gives null, and one ending in a separator gives an empty string.
		int idx = url.lastIndexOf(File.separator);
		if (idx != -1)
			fileName = url.substring(idx + 1);
		
		return fileName;
	}
	
	/*
	 * get sound duration for the indicated page number
	 * */
	public static int getCurPageSoundDuration(int curPageNo, List<String> listMp3FileName, List<SoundListInfo> listSoundListInfo) {
		// -1 when either list is null, 0 when no entry has the page, else the duration of the
		// first matching entry; page 3 with an entry (3, 5000, "a.mp3") gives 5000.
		int duration = -1;
		
		if ((listMp3FileName == null) || (listSoundListInfo == null))
			return duration;
		
		duration = 0;
		for (int i = 0; i < listSoundListInfo.size(); i++) {
			SoundListInfo sOld = listSoundListInfo.get(i);
			if ((sOld != null) && (sOld.pageIndex == curPageNo)) {
				duration = sOld.soundDuration;
				break;
			}
		}
		
		return duration;
	}
	
	/*
	 * get sound file url for the indicated page number
	 * */
	public static String getCurPageSoundUrl(int curPageNo, List<String> listMp3FileName, List<SoundListInfo> listSoundListInfo) {
		// Two passes: find the first entry for the page, then the first URL whose last segment
		// equals its file name, e.g. page 2 mapped to "b.mp3" picks a URL ending in "/b.mp3".
		// Gives null when either pass finds nothing.
		String soundUrl = null;
		
		if ((listMp3FileName == null) || (listSoundListInfo == null))
			return soundUrl;
		
		String curPageSoundFileName = null;
		for (int i = 0; i < listSoundListInfo.size(); i++) {
			SoundListInfo sOld = listSoundListInfo.get(i);
			if ((sOld != null) && (sOld.pageIndex == curPageNo)) {
				curPageSoundFileName = sOld.soundFileName;
				break;
			}
		}
		
		for (int i = 0; i < listMp3FileName.size(); i++) {
			String s = listMp3FileName.get(i);
			if ((curPageSoundFileName != null) && (s != null) && curPageSoundFileName.equals(getFileNameFromUrl(s))) {
				soundUrl = s;
				break;
			}
		}
		
		return soundUrl;
	}
	
	/**
	 * Reads the whole GET body with line breaks dropped; an HTTP error status makes getInputStream
	 * throw IOException.
	 */
	public static String readParse(String urlPath) throws Exception {
		StringBuffer sb = new StringBuffer();  
        String line = null;
        URL url = new URL(urlPath);  
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
        InputStream inStream = conn.getInputStream();  
        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));    
        while((line = reader.readLine()) != null){  
            sb.append(line);
        }    

        reader.close();    
        return sb.toString();
	}

	/**
	 * The body is cut to its outermost brackets before parsing, so text around the array is
	 * ignored; any parse or network failure reaches the caller.
	 */
	public static List<SoundListInfo> getListSoundInfo(String urlPath)throws Exception {
		List<SoundListInfo> mlists = new ArrayList<SoundListInfo>();
		String buffer = readParse(urlPath);
		buffer = getJsonData(buffer);
		JSONArray array = new JSONArray(buffer);
		int j = array.length();
		for(int i = 0; i < j; i++){
		    JSONObject item = array.getJSONObject(i);
			int pageid = item.getInt("pageid");
			int len = item.getInt("len");
			String soundfile = item.getString("videofile");
			mlists.add(new SoundListInfo(pageid, len, soundfile));
		}
		return mlists;
	}
	
	/**
	 * Returns width over height from the top-level w and h, e.g. 640 and 480 give about 1.333; an
	 * h of 0 gives infinity or NaN, not an exception.
	 */
	public static float getVideoInfo(String urlPath) throws Exception{
		String buffer = readParse(urlPath);
		JSONObject obj = new JSONObject(buffer);
		double w = obj.getDouble("w");
		double h = obj.getDouble("h");
		return (float)(w/h);
	}

	/**
	 * Keeps everything from the first '[' to the last ']' inclusive, so "cb([1,2]);" gives
	 * "[1,2]". Null or empty input gives null, and input with no '[' makes substring throw.
	 */
	private static String getJsonData(String buffer){
		String json = null;
		if ((buffer == null) || (buffer.length() == 0))
			return json;
		int i = buffer.indexOf('[');
		int j = buffer.lastIndexOf(']');
		json = buffer.substring(i, j + 1);
		return json;
	}
}
