/*
 * Checks that CsfThreadTimeoutDecider decides from the request task of the current thread when
 * that thread is an IRequestHandleThread, and gives fixed answers on any other thread. Task and
 * HandleThread only hold state. HandleThread records the decider's answers in seen, and the test
 * reads that list after join.
 */
package com.ai.appframe2.complex.service.csf;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * shouldCommit / isTimeout on a CSF request handling thread and on another thread.
 */
public class CsfThreadTimeoutDeciderTest {

	static class Task implements IRequestTask {
		/**
		 * Plain fields with no synchronization; the test reads them only after the thread has
		 * ended.
		 */
		boolean committing, timeout, finished;
		public boolean isCommitting() { return committing; }
		public void setCommitting(boolean committing) { this.committing = committing; }
		public boolean isTimeout() { return timeout; }
		public void setTimeout(boolean timeout) { this.timeout = timeout; }
		public boolean isFinished() { return finished; }
		public void setFinished(boolean finished) { this.finished = finished; }
	}

	static class HandleThread extends Thread implements IRequestHandleThread {
		IRequestTask task;
		List seen = new ArrayList();
		public void setRequestTask(IRequestTask task) { this.task = task; }
		public IRequestTask getRequestTask() { return task; }

		public void run() {
			// For a fresh task the expected record is false/true/true: not timed out, commit
			// allowed, and the task is then marked as committing.
			seen.add(CsfThreadTimeoutDecider.isTimeout() + "/" + CsfThreadTimeoutDecider.shouldCommit() + "/" + task.isCommitting());
			// A task that has already timed out should give true/false/false: commit refused and
			// the task never marked as committing.
			Task late = new Task();
			late.setTimeout(true);
			setRequestTask(late);
			seen.add(CsfThreadTimeoutDecider.isTimeout() + "/" + CsfThreadTimeoutDecider.shouldCommit() + "/" + late.isCommitting());
		}
	}

	@Test
	public void decidesByTaskOnHandleThreadOnly() throws Exception {
		HandleThread t = new HandleThread();
		t.setRequestTask(new Task());
		t.start();
		// The join makes the thread's entries in seen visible before they are read.
		t.join();
		assertEquals("[false/true/true, true/false/false]", t.seen.toString());
		// On the JUnit thread, which is not a handle thread, the answers are not timed out and
		// commit allowed.
		assertEquals("false/true", CsfThreadTimeoutDecider.isTimeout() + "/" + CsfThreadTimeoutDecider.shouldCommit());
	}
}
