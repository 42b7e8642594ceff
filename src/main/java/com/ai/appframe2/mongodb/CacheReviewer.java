/*
 * Reads cache.monitor.properties from the classpath once, when the single instance is lazily
 * built. The file gives an output directory and a semicolon-separated list of classes to watch.
 * reivew then starts a background thread that wakes every 20 seconds. On each pass it asks
 * CacheFactory for all entries of each watched class, logs them, and rewrites one file per class
 * under that directory. main stands alone and writes a fixed test string to a hard-coded path.
 */
package com.ai.appframe2.mongodb;

import com.ai.appframe2.complex.cache.CacheFactory;
import com.asiainfo.appframe.ext.flyingserver.org.apache.commons.lang.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CacheReviewer {
	private static transient Log LOG = LogFactory.getLog(CacheReviewer.class);
	/**
	 * volatile is what lets the unsynchronized null check in getInstance see a fully built object
	 * under double-checked locking.
	 */
	private static volatile CacheReviewer instance = null;
	
	private List<Class> monitoredClassList = new ArrayList<Class>();
	private String path=""; 

	private CacheReviewer() throws Exception {
		init();
	}

	/**
	 * If init throws, instance stays null and the exception reaches the caller, so a later call
	 * tries to build it again.
	 */
	public static CacheReviewer getInstance() throws Exception {
		if (instance == null) {
			synchronized (CacheReviewer.class) {
				if (instance == null) {
					instance = new CacheReviewer();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Each call starts another endless thread, and nothing stops it. An interrupt during the sleep
	 * is only printed, and the loop goes on.
	 */
	public void reivew(){
		new Thread(new Runnable(){
			public void run() {
				while (true) {
					try {
						Thread.sleep(20000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					String lineSeperator = System.getProperty("line.separator",
							"\n");
					// The try sits inside the per-class loop, so a failure for one class is
					// printed and the remaining classes are still written in that pass.
					for (Class c : monitoredClassList) {
						OutputStream out = null;
						try {
							HashMap map = CacheFactory.getAll(c);
							Set<Map.Entry> set = map.entrySet();
							StringBuffer sb = new StringBuffer();
							for(Object o:set){
								// Each entry becomes "key=K,value=V" followed by the platform line
								// separator, with keys and values rendered by their toString.
								sb.append("key=").append(((Map.Entry)o).getKey()).append(",value=").append(((Map.Entry)o).getValue()).append(lineSeperator);
							}
							LOG.error("result = " + sb.toString());
							// FileOutputStream is opened without append, so the file holds only
							// the latest snapshot of that class's cache.
							out = constructOutput(c.getName());
							out.write(sb.toString().getBytes("UTF-8"));
							out.flush();
						} catch (Exception e) {
							e.printStackTrace();
						}finally{
							if(out!=null){
								IOUtils.closeQuietly(out);
							}
						}
					}
					LOG.debug("finish once.");
				}
			}
			
		}).start();
	}
	public static void main(String []args) throws UnsupportedEncodingException, IOException{
		String finalPath = "H:" + "/1"+File.separator + "a.b.c";
		OutputStream out = null;
		try {
			out =  new BufferedOutputStream(new FileOutputStream(finalPath));
			out.write( "hello".getBytes("UTF-8") );
			out.flush();
		} finally {
			if (out != null) {
				out.close();
			}
		}
		System.out.println("yes");
		
	}
	
	/**
	 * The file is named by the fully qualified class name: outDir "/tmp/m" and class
	 * java.lang.String give "/tmp/m/java.lang.String".
	 */
	private OutputStream constructOutput(String className) throws FileNotFoundException {
		String finalPath = path+File.separator+className;
		return new BufferedOutputStream(new FileOutputStream(finalPath));
	}

	private void init() throws Exception{
		// The context class loader is preferred, and the class's own loader is used only when the
		// thread has none.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			cl = CacheReviewer.class.getClassLoader();
		}
		InputStream in = cl.getResourceAsStream("system/cache/cache.monitor.properties");
		Properties properties = new Properties();
		try {
			properties.load(in);
		} catch (IOException e) {
			LOG.error("load properties file error:cache/cache.monitor.properties");
		} finally {
			IOUtils.closeQuietly(in);
		}
		// trim returns null for a missing key, and isEmpty treats null and "" alike, so an absent
		// outDir also throws.
		path = StringUtils.trim(properties.getProperty("outDir"));
		if(StringUtils.isEmpty(path)){
			LOG.error("cache monitor path is null.");
			throw new Exception("cache monitor path is null.");
		}
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		String classes = StringUtils.trim(properties.getProperty("monitorClass"));
		if(StringUtils.isEmpty(classes)){
			LOG.error("cache monitor classes is null.");
			throw new Exception("cache monitor classes is null.");
		}
		// Empty segments are skipped, so "a.B;;c.D" yields two classes. A name that cannot be
		// loaded makes Class.forName throw, and construction fails.
		String []ss = StringUtils.split(classes,";");
		for(String s:ss){
			String tmp = StringUtils.trim(s);
			if(StringUtils.isEmpty(tmp)){
				continue;
			}
			monitoredClassList.add(Class.forName(tmp));
		}
		
	}
}
