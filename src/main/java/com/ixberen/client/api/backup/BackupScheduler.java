/*
 * Registers backups with Quartz's default scheduler. Each backup becomes a job and a cron trigger,
 * both named after the backup in group "User Backup", so backup names must be unique. Each method
 * makes a new StdSchedulerFactory, but getScheduler returns the same default scheduler, so jobs
 * added by one call are visible to the others.
 */
package com.ixberen.client.api.backup;

import java.text.ParseException;

import org.quartz.CronTrigger;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SchedulerFactory;
import org.quartz.impl.StdSchedulerFactory;

public class BackupScheduler {

	public static void deschedule(CronBackup cron) {
		try {
			SchedulerFactory sf = new StdSchedulerFactory();
			Scheduler sched = sf.getScheduler();
			// Deletes the job named after the backup along with its triggers.
			sched.deleteJob(cron.getName(), "User Backup");
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	public static void deschedule(String name) {
		try {
			SchedulerFactory sf = new StdSchedulerFactory();
			Scheduler sched = sf.getScheduler();
			sched.deleteJob(name, "User Backup");
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Schedules every backup saved as XML; a file that failed to load is simply absent.
	 */
	public static void scheduleAll() {
		BackupData[] backups = Backup.loadBackups();
		schedule(backups);
	}

	public static void descheduleAll() {
		try {
			SchedulerFactory sf = new StdSchedulerFactory();
			Scheduler sched = sf.getScheduler();
			// Shutting down stops the whole scheduler, not just the backup jobs; any error is
			// ignored.
			sched.shutdown();
		} catch (Exception e) {

		}
	}

	public static void schedule(CronBackup[] backups) {

		for (int i = 0; i < backups.length; i++) {
			schedule(backups[i]);
		}

	}

	public static void schedule(CronBackup cron) {

		try {
			SchedulerFactory sf = new StdSchedulerFactory();
			Scheduler sched = sf.getScheduler();

			JobDetail job = new JobDetail(cron.getName(), "User Backup",
					BackupJob.class);
			// BackupJob.execute reads the backup back from the job data map under this key.
			job.getJobDataMap().put("CronBackup", cron);
			CronTrigger trigger = new CronTrigger(cron.getName(), // trigger
																	// name -
																	// must be
																	// unique
					"User Backup", // trigger group
					cron.getName(), // job name: on which job to run trigger
									// action
					"User Backup", // job group name
					cron.getCronString() // when trigger starts
			);
			// With replace set to true, a job with the same name and group is overwritten instead
			// of raising an error.
			sched.addJob(job, true);
			sched.scheduleJob(trigger);
			

			sched.start();
		} catch (SchedulerException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			// Thrown by the CronTrigger constructor when getCronString does not give a valid cron
			// expression.
			e.printStackTrace();
		}
	}
}
