package com.ai.appframe2.complex.service.impl.client.register.task;

import com.ai.appframe2.complex.service.impl.client.register.utils.RegisterUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StartUpTimeTask extends TimerTask {
    
    private static transient Log log = LogFactory.getLog(StartUpTimeTask.class);

    
    private Timer timer;
    
    private String host;
    
    private Integer port;

    public StartUpTimeTask(Timer timer, String host, Integer port) {
        this.timer = timer;
        this.host = host;
        this.port = port;
    }

    /* (non-Javadoc)
     * @see java.util.TimerTask#run()
     */
    @Override
    public void run() {
        try {
            if (checkHealth()) {
                RegisterUtils.register(host, this.port);
                // The timer is cancelled only after register returns; if register throws, probing
                // and registration are retried on the next run.
                timer.cancel();
            }
        } catch(Exception e) {
            log.error(e);
        }
    }
    
    public boolean checkHealth() throws Exception {
        PostMethod postMethod = new PostMethod("http://" + this.host + ":" + this.port + "/version.txt");
        // Each call gets a fresh connection manager, and passing true closes the connection after
        // every request.
        HttpClient httpClient = new HttpClient(new SimpleHttpConnectionManager(true));
        try {
            int statusCode = httpClient.executeMethod(postMethod);
            if (statusCode == HttpStatus.SC_OK) {
                return true;
            } else {
                return false;
            }
        } finally {
            postMethod.releaseConnection();
        }
    }

    
}
