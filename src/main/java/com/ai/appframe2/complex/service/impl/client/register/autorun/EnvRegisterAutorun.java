/*
 * Startup hook that, only when the HOST and PORT0 system properties are both non-blank, starts a
 * timer that runs StartUpTimeTask every two seconds after a two-second delay, until that task
 * registers the server and cancels the timer.
 */
package com.ai.appframe2.complex.service.impl.client.register.autorun;

import com.ai.appframe2.complex.listener.autorun.IAutorun;
import com.ai.appframe2.complex.service.impl.client.register.task.StartUpTimeTask;

import java.util.Timer;

import org.apache.commons.lang.StringUtils;

public class EnvRegisterAutorun implements IAutorun {

    /* (non-Javadoc)
     * @see com.ai.appframe2.complex.listener.autorun.IAutorun#run()
     */
    @Override
    public void run() throws Exception {
        String host = System.getProperty("HOST");
        String port = System.getProperty("PORT0");
        if (StringUtils.isNotBlank(host) && StringUtils.isNotBlank(port)) {
            Timer timer = new Timer();
            // A non-numeric PORT0 makes Integer.valueOf throw out of run after the timer thread
            // exists. The timer is handed to the task so the task can cancel it.
            timer.schedule(new StartUpTimeTask(timer, host, Integer.valueOf(port)), 2000, 2000);
        }
    }

}
