/*
 * Serves the 404 page for requests that the dispatcher cannot map. error404 finds the web
 * application's root directory on disk, and get404Page reads 404.jsp from there through
 * getHtmlByPath, falling back to a built-in HTML string when the read fails. The page text is
 * cached per absolute path in a static map shared by every instance, so each file is read from
 * disk once.
 */
package com.ai.appframe2.web.action;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @class desc This process is the action of processing error message
 */
public class ErrorAction extends BaseAction {
	
	public static Map<String,String> htmlMap = new ConcurrentHashMap<String,String>();
	
	public static String getHtmlByPath(String htmlPath) throws Exception{
		File file=new File(htmlPath);
        // Normalizing to the absolute path lets a relative and an absolute spelling of one file
        // share a cache entry.
        htmlPath = file.getAbsolutePath();
        
        String html = htmlMap.get(htmlPath);
        
        if(null==html){
        	StringBuffer sb=new StringBuffer();
        	FileInputStream fis=new FileInputStream(htmlPath);
        	try{
        		InputStreamReader isr=new InputStreamReader(fis,"GBK");
        		BufferedReader br=new BufferedReader(isr);
        		String data=null;
        		// readLine strips line breaks and nothing adds them back, so the cached HTML is
        		// the file's lines joined end to end.
        		while((data=br.readLine())!=null ){
        			sb.append(data);
        		}
        	}finally{
        		fis.close();
        	}
        	html = sb.toString();
        	htmlMap.put(file.getAbsolutePath(), html);
        }
        return html;
    }

	public static String get404Page(String path) {
		String errorPage = "<html><title>404错误</title><body><strong><h1>您访问的页面不存在:错误Action</h1></strong></body></html>";
		try {
			// The file text is returned as read, with no JSP processing, so 404.jsp must hold
			// plain HTML.
			errorPage = getHtmlByPath(path + File.separator + "404.jsp");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorPage;
	}
	
	public void error404(HttpServletRequest request ,HttpServletResponse response) throws IOException,Exception {
		String path = request.getSession().getServletContext().getRealPath("");
		response.setContentType("text/html; charset=GBK");
		PrintWriter writer = response.getWriter();
		writer.print(get404Page(path));
	}
}
