/*
 * Recorder collects the lines passed to the output monitor's filter and records which end hook
 * ran, and its error monitor sets statusSuccessful to true from the start. One test runs a shell
 * that echoes two lines and expects both lines, the finish hook and success. The other exits with
 * 3 and expects execute to throw after the error hook ran.
 */
package com.ixberen.client.api.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * An OS command run through Process: its output reaches the monitor's hook, and its exit status
 * the process's hooks.
 */
public class ProcessTest {

	static class Recorder extends Process {
		final List<String> lines = new ArrayList<String>();
		String outcome = "";

		Recorder() {
			setOutputMonitor(new ProcessMonitor(this) {
				@Override
				protected void filterOutputStatus(String line) {
					lines.add(line);
				}
			});
			setErrorMonitor(new ProcessMonitor(this) {
				{
					statusSuccessful = true;
				}
			});
		}

		@Override
		protected void onConversionFinish() {
			outcome = "finished";
		}

		@Override
		protected void onExecutionError(ProcessException e) {
			outcome = "error";
		}
	}

	@Test
	public void runsACommandAndHandsOnItsOutput() throws Exception {
		Recorder p = new Recorder();
		p.execute(new String[] { "sh", "-c", "echo one; echo two; sleep 1" });
		// join waits up to 5 s for the output monitor, so all lines are read before the check.
		p.getOutputMonitor().join(5000);
		assertEquals("[one, two]", p.lines.toString());
		assertEquals("finished", p.outcome);
		assertEquals(Process.STAT_SUCCESS, p.getCurrentStatus());
	}

	@Test
	public void aFailingCommandEndsInTheErrorHook() {
		Recorder p = new Recorder();
		try {
			p.execute(new String[] { "sh", "-c", "exit 3" });
			fail();
		} catch (ProcessException e) {
			assertEquals("error", p.outcome);
			assertEquals(Process.STAT_ERROR, p.getCurrentStatus());
		}
	}
}
