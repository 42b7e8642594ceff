package com.ai.appframe2.complex.service.proxy.impl;

import static org.junit.Assert.assertEquals;

import com.ai.appframe2.complex.brief.test.interfaces.IDemoSV;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 17: with LOG_SAMPLE_RATIO 0.5 every second logged call is written.
 */
public class EJBLoggingSampleTest {

	@BeforeClass
	public static void config() {
		System.setProperty("appframe.aiconfig", "control/AIConfig-ejb-sample.xml");
		EJBLoggingInterceptorImplTest.config();
	}

	@Test
	public void halfRatioWritesEverySecondCall() throws Exception {
		IDemoSV sv = EJBLoggingInterceptorImplTest.service("OSB-3");
		for (int i = 0; i < 4; i++) {
			sv.echo("c" + i);
		}
		assertEquals(2, EJBLoggingInterceptorImplTest.ListWriter.LOGS.size());
		assertEquals("0", ((com.ai.appframe2.complex.logger.bean.EJBLog) EJBLoggingInterceptorImplTest.ListWriter.LOGS.get(1)).getReturnResult());
	}
}
