/*
 * Tracks download tasks in four collections: a first-in-first-out queue of waiting tasks, a
 * downloading list whose first entry is treated as the current download, a paused list and a
 * completed list. A new task is built with its own listener and passed to startOrQueueTask, which
 * either queues it behind a running task or adds it to the downloading list and executes it. The
 * listener broadcasts progress and errors and calls completeTask when a download finishes;
 * completeTask and deleteTask then start the next queued task. Byte totals are cached by
 * updateVolumes and read back by the progress getters and computeTotalDownloadedPercent.
 */
package com.hrm.android.market.core.download_manager.services;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.hrm.android.core.utility.NetworkUtil;
import com.hrm.android.market.R;
import com.hrm.android.market.core.cache.LocalCache;
import com.hrm.android.market.core.download_manager.Download;
import com.hrm.android.market.core.download_manager.utils.DownloadUtils;
import com.hrm.android.market.core.download_manager.utils.NetworkUtils;
import com.hrm.android.market.core.download_manager.utils.StorageUtils;
import com.hrm.android.market.core.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.http.client.HttpResponseException;

/**
 * Pause, delete, continue and complete are synchronized on this instance, while addTask,
 * downloadNextQueuedTask and executeTask are not.
 */
public class DownloadManager {

	/**
	 * Key under which each task's listener stores its latest Download snapshot in LocalCache.
	 */
	public static final String CURRENT_DOWNLOAD_INFO = "current-download-item-info";
	public static final String LAST_COMPLETED_DOWNLOAD = "last-completed-download";
	public static final int MAX_DOWNLOAD_THREAD_COUNT = 1;

	/**
	 * Index 0 is read as the current download by the getCurrent* methods, and a task's index here
	 * is the slot used by DownloadUtils.storeURL and clearURL.
	 */
	private List<DownloadTask> downloadingTasks;
	private List<DownloadTask> downloadedTasks;
	/**
	 * Holds tasks moved straight from the queue as well as recreated copies of tasks that were
	 * running when paused.
	 */
	private List<DownloadTask> pausingTasks;
	private TaskQueue taskQueue;
	private Context context;
	private Boolean running = false;
	/**
	 * Static so callers can read it through currentDownloadPackageId without an instance; each
	 * listener's preDownload sets it from the task id.
	 */
	private static String currentPackageId = "";
	/**
	 * These four totals are cached and only refreshed by updateVolumes, so their getters return
	 * the values from the last refresh.
	 */
	private long uncompletedTasksVolume;
	private long allTasksVolume;
	private long pausedTasksDownloadedVolume;
	private long completedTasksVolume;

	/**
	 * Every other method reads the collections, so reNewLists must run here before any of them.
	 */
	public DownloadManager(Context context) {
		this.context = context;
		reNewLists();
	}

	/**
	 * Replaces all four collections with empty ones without cancelling the tasks they held. It
	 * runs at construction, when the network is gone, and when addDownloadTask finds no unfinished
	 * task, so completed tasks from an earlier session are dropped too.
	 */
	public void reNewLists() {
		taskQueue = new TaskQueue();
		downloadingTasks = new ArrayList<DownloadTask>();
		pausingTasks = new ArrayList<DownloadTask>();
		downloadedTasks = new ArrayList<DownloadTask>();
	}
	
	public void close(){
		running=false;
		pauseAllTask();
	}

	/**
	 * Starts a queued task only when something is queued and nothing is downloading, so this path
	 * never runs two downloads at once.
	 */
	public void downloadNextQueuedTask() {
		if (taskQueue.size() > 0 && (downloadingTasks.size() < 1)) {

			Log.d("DownloadTest > DownLoadManager downloadNext", "called");

			// With no network every list is cleared, queued tasks included, and context is cast to
			// DownloadService, so this branch requires the manager to be owned by that service.
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Log.d("DownloadTest > DownLoadManager downloadNext",
						"called and Notification cancelled");
				reNewLists();
				((DownloadService) context).getWorker()
						.cancelDownloadNotification();
				return;
			}
			// The task leaves the queue before it enters the downloading list, so it is never
			// counted in both.
			DownloadTask queTask = taskQueue.dequeue();
			downloadingTasks.add(queTask);
			Log.v("DownloadTest > DownLoadManager",
					"downloadNextQueuedTask, mDownloadingTasks size = "
							+ downloadingTasks.size());
			executeTask(queTask);
		}
	}

	public void executeTask(DownloadTask task) {

		Log.v("WorkerTest > DownLoadManager",
				"executeTask, current_operation_mode="
						+ DownloadService.getCurrentOperationMode());

		// An interrupted task is not re-executed; recreateTask builds a replacement, places it at
		// index 0 of downloadingTasks, and the replacement is executed instead.
		if (task.isInterrupt()) {
			Log.d("WorkerTest> DownloadManager", "task.isInterrupt(), MODE_FOREGROUND");
			DownloadTask reNewTask = recreateTask(task);
			reNewTask.setPaused(false);
			reNewTask.setQueued(false);
			reNewTask.execute();
		} else {
			task.setPaused(false);
			task.setQueued(false);
			task.execute();
		}
	}

	private DownloadTask recreateTask(DownloadTask task) {
		DownloadTask reNewTask = null;
		String url = task.getUrl();
		// deleteTask removes the old task from every list and deletes its stored record. It also
		// calls downloadNextQueuedTask, so the old task is listed twice while it runs: one entry
		// stays as downloading and the next queued task is not started beside the new one.
		downloadingTasks.add(task);
		deleteTask(task.getUrl());
		downloadingTasks.remove(task);
		// Announces the URL again before the replacement task is built.
		broadcastAddTask(url, task.getId());
		try {
			reNewTask = createDownloadTask(url, task.getTitle(), task.getMode(), task.getType(),
					task.getId());
			Log.v("DownloadTest > DownLoadManager", "reNewTask, add to mDownloadingTasks");
			// Inserted at index 0 so the getCurrent* methods report the replacement as the current
			// download.
			downloadingTasks.add(0, reNewTask);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return reNewTask;
	}

	/**
	 * Checks run in order (SD card present, writable, task limit); the first failure shows a toast
	 * and returns before any task is built. A malformed URL only prints a stack trace, and nothing
	 * is added.
	 */
	public void addTask(String url, String title, String mode, String type, String downloadId) {

		if (!StorageUtils.isSDCardPresent()) {
			Utility.toast(context, R.string.sd_card_not_found);
			return;
		}
		if (!StorageUtils.isSdCardWrittenable()) {
			Utility.toast(context, R.string.sd_card_not_writable);
			return;
		}

		// Max downloads is 100 at a time.
		if (getUncompletedTaskCount() >= 100) {
			Utility.toast(context, R.string.max_download_exceeded);
			return;
		}

		DownloadTask task = null;
		try {
			task = createDownloadTask(url, title, mode, type, downloadId);
			addDownloadTask(task);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	private void addDownloadTask(DownloadTask task) {
		Log.d("WorkerTest> DownloadManager addTask", "DownloadManager addTask called");
		// When nothing is unfinished, a new session starts and the completed list is cleared. For
		// example, after two finished downloads of 50 each, adding a third of 100 leaves a
		// completed volume of 0 rather than 100, so the overall percent covers only the new
		// session.
		if (getUncompletedTaskCount() == 0) {
			Log.d("DownloadTest> DownloadManager addTask",
					"clear all lists, to start a new download session ");
			reNewLists();
		}
		startOrQueueTask(task, "add");
	}

	/**
	 * Must follow any change to the collections, because the four volume getters and
	 * computeTotalDownloadedPercent read only these cached fields.
	 */
	private void updateVolumes() {
		this.uncompletedTasksVolume = computeAllUncompletedTasksVolume();
		this.allTasksVolume = computeAllTasksVolume();
		this.pausedTasksDownloadedVolume = computePausedTasksDownloadedVolume();
		this.completedTasksVolume = computeDownloadedTasksVolume();
	}

	private void broadcastAddTask(String url, String downloadId) {
		broadcastAddTaskState(url, false, downloadId);
	}

	/**
	 * Sends the broadcast on the service action with a type extra of 6, plus the id, URL and
	 * paused flag.
	 */
	private void broadcastAddTaskState(String url, boolean isPaused, String downloadId) {
		Log.d("DownloadService Test> broadcastAddTask DM", "DownloadIntents.Types.ADD");
		Intent intent = new Intent("com.hrm.android.market.core.download_manager.services.IDownloadService");
		intent.putExtra("type", 6);
		intent.putExtra("download-id", downloadId);
		intent.putExtra("url", url);
		intent.putExtra("is_paused", isPaused);
		context.sendBroadcast(intent);
	}

	/**
	 * Cancels and removes only the first downloading task with this URL; the queue, the paused
	 * list, the stored record and the cached volumes stay as they are.
	 */
	public void removeFromDownloadingTasks(String url) {
		for (int i = 0; i < downloadingTasks.size(); i++) {
			DownloadTask task = downloadingTasks.get(i);
			if (task.getUrl().equals(url)) {
				task.cancel(true);
				downloadingTasks.remove(i);
				break;
			}
		}
	}

	/**
	 * Looks in the downloading list, then the queue, then the paused list; completed tasks are not
	 * checked, so a finished URL does not count as present.
	 */
	public boolean hasTask(String url) {

		for (int index = 0; index < downloadingTasks.size(); index++)
			if (downloadingTasks.get(index).getUrl().equals(url)) {
				return true;
			}
		for (int index = 0; index < taskQueue.size(); index++) {
			if (taskQueue.getTaskAt(index).getUrl().equals(url)) {
				return true;
			}
		}
		for (int index = 0; index < pausingTasks.size(); index++)
			if (pausingTasks.get(index).getUrl().equals(url)) {
				return true;
			}
		return false;
	}

	/**
	 * Positions run through the downloading list first and then the queue. With one task
	 * downloading, position 0 is that task and position 2 is queue index 1; a position past the
	 * end of the queue yields null from getTaskAt.
	 */
	public DownloadTask getTask(int position) {
		return position >= downloadingTasks.size() ? taskQueue
				.getTaskAt(position - downloadingTasks.size()) : downloadingTasks.get(position);
	}

	public int getQueueTaskCount() {
		return taskQueue.size();
	}

	public int getDownloadingTaskCount() {
		return downloadingTasks.size();
	}

	public int getDownloadedTaskCount() {
		return downloadedTasks.size();
	}

	public int getPausingTaskCount() {
		return pausingTasks.size();
	}

	/**
	 * Counts everything not yet finished, paused tasks included; addTask compares this against its
	 * limit.
	 */
	public int getUncompletedTaskCount() {
		return getQueueTaskCount() + getDownloadingTaskCount() + getPausingTaskCount();
	}
	
	/**
	 * Leaves paused tasks out, unlike getUncompletedTaskCount.
	 */
	public int getUncompletedTaskCountForNotification() {
		return getQueueTaskCount() + getDownloadingTaskCount();
	}

	public int getAllTaskCount() {
		return getUncompletedTaskCount() + getDownloadedTaskCount();
	}

	/**
	 * Sums each queued task's getTotalSize; the three methods that follow do the same for the
	 * paused, downloading and completed collections.
	 */
	public long computeQueuedTasksVolume() {
		long queuedTasksVolume = 0;
		if (taskQueue.size() == 0) {
			return 0L;
		}
		for (int index = 0; index < taskQueue.size(); index++) {
			DownloadTask task = taskQueue.getTaskAt(index);
			queuedTasksVolume += task.getTotalSize();
		}
		return queuedTasksVolume;
	}

	public long computePausedTasksVolume() {
		long pausedTasksVolume = 0;
		if (pausingTasks.size() == 0) {
			return 0L;
		}
		for (int index = 0; index < pausingTasks.size(); index++) {
			DownloadTask task = pausingTasks.get(index);
			pausedTasksVolume += task.getTotalSize();
		}
		return pausedTasksVolume;
	}

	public long computeDownloadingTasksVolume() {
		long downloadingTasksVolume = 0;
		if (downloadingTasks.size() == 0) {
			return 0L;
		}
		for (int index = 0; index < downloadingTasks.size(); index++) {
			DownloadTask task = downloadingTasks.get(index);
			downloadingTasksVolume += task.getTotalSize();
		}
		return downloadingTasksVolume;
	}

	public long computeDownloadedTasksVolume() {
		long downloadedTasksVolume = 0;
		if (downloadedTasks.size() == 0) {
			return 0L;
		}
		for (int index = 0; index < downloadedTasks.size(); index++) {
			DownloadTask task = downloadedTasks.get(index);
			downloadedTasksVolume += task.getTotalSize();
		}
		return downloadedTasksVolume;
	}

	public long computeAllUncompletedTasksVolume() {
		return computeQueuedTasksVolume() + computePausedTasksVolume()
				+ computeDownloadingTasksVolume();
	}

	public long computeAllTasksVolume() {
		return computeAllUncompletedTasksVolume() + computeDownloadedTasksVolume();
	}

	public long getUnCompletedTasksVolume() {
		return this.uncompletedTasksVolume;
	}

	public long getAllTasksVolume() {
		return this.allTasksVolume;
	}

	public long getPausedTasksDownloadedVolume() {
		return this.pausedTasksDownloadedVolume;
	}

	public long getCompletedTasksVolume() {
		return this.completedTasksVolume;
	}

	/**
	 * If the cached total is 0, the cache is refreshed once before 0 is returned. Multiplying by
	 * 100 before dividing keeps precision in long arithmetic: 50 of 200 bytes gives 100*50/200 =
	 * 25, and 1 of 3 gives 33 after integer truncation.
	 */
	public int computeTotalDownloadedPercent() {
		if (getAllTasksVolume() == 0) {
			updateVolumes();
			if (getAllTasksVolume() == 0) {
				return 0;
			}
		}
		long result = 100L;
		result = result * getAllTasksDownloadedVolume() / getAllTasksVolume();
		return (int) result;
	}

	public static String currentDownloadPackageId() {
		return currentPackageId;
	}

	/**
	 * The first downloading entry is the one reported as current; null when nothing is
	 * downloading.
	 */
	public DownloadTask getCurrentDownloadingTask() {
		if (downloadingTasks.size() == 0) {
			return null;
		} else {
			return downloadingTasks.get(0);
		}
	}

	/**
	 * The task's percent is truncated to an int; 0 when nothing is downloading.
	 */
	public int getCurrentDownloadingTaskPercent() {
		int donwloadProgress = 0;
		if (downloadingTasks.size() != 0) {
			DownloadTask task = downloadingTasks.get(0);
			donwloadProgress = (int) task.getDownloadPercent();
		}
		return donwloadProgress;
	}

	/**
	 * Appends the unit text to the task's speed value, for example 120 becomes "120kb/s"; empty
	 * when nothing is downloading.
	 */
	public String getCurrentDownloadSpeed() {
		String donwloadSpeed = "";
		if (downloadingTasks.size() == 0) {
			return "";
		} else {
			donwloadSpeed = downloadingTasks.get(0).getDownloadSpeed() + "kb/s";
		}
		return donwloadSpeed;
	}

	/**
	 * The total size of the current task, narrowed from long to int.
	 */
	public int getCurrentDownloadingTaskVolume() {
		int currentDownloadVolume = 0;
		if (downloadingTasks.size() != 0) {
			DownloadTask task = downloadingTasks.get(0);
			currentDownloadVolume = (int) task.getTotalSize();
		}
		return currentDownloadVolume;
	}

	public String getCurrentDownloadingTaskTitle() {
		return downloadingTasks.size() == 0 ? "" : downloadingTasks.get(0).getTitle();
	}

	/**
	 * Sums bytes already received (getDownloadSize) rather than total sizes; the next two methods
	 * do the same for the paused and downloading collections.
	 */
	public long computeQueuedTasksDownloadedVolume() {
		long queuedTasksVolume = 0;
		if (taskQueue.size() == 0) {
			return 0L;
		}
		for (int index = 0; index < taskQueue.size(); index++) {
			DownloadTask task = taskQueue.getTaskAt(index);
			queuedTasksVolume += task.getDownloadSize();
		}
		return queuedTasksVolume;
	}

	public long computePausedTasksDownloadedVolume() {
		long pausedTasksVolume = 0;
		if (pausingTasks.size() == 0) {
			return 0L;
		}
		for (int index = 0; index < pausingTasks.size(); index++) {
			DownloadTask task = pausingTasks.get(index);
			pausedTasksVolume += task.getDownloadSize();
		}
		return pausedTasksVolume;
	}

	public long computeDownloadingTasksDownloadedVolume() {
		long downloadingTasksVolume = 0;
		if (downloadingTasks.size() == 0) {
			return 0L;
		}
		for (int index = 0; index < downloadingTasks.size(); index++) {
			DownloadTask task = downloadingTasks.get(index);
			downloadingTasksVolume += task.getDownloadSize();
		}
		return downloadingTasksVolume;
	}

	public long computeAllUncompletedTasksDownloadedVolume() {
		return computeQueuedTasksDownloadedVolume() + computePausedTasksDownloadedVolume()
				+ computeDownloadingTasksDownloadedVolume();
	}

	public long computeAllTasksDownloadedVolume() {
		return computeAllUncompletedTasksDownloadedVolume() + computeDownloadedTasksVolume();
	}

	/**
	 * Unlike computeAllTasksDownloadedVolume, this leaves queued tasks out and mixes live bytes
	 * for downloading tasks with the cached paused and completed totals.
	 */
	public long getAllTasksDownloadedVolume() {
		return computeDownloadingTasksDownloadedVolume() + getPausedTasksDownloadedVolume()
				+ getCompletedTasksVolume();
	}

	/**
	 * A running task is paused through pauseTask(task, true), which also starts the next queued
	 * task. A queued task is moved to the paused list as it is, without being recreated or
	 * refreshing volumes. An unknown URL changes nothing.
	 */
	public synchronized void pauseTask(String url) {

		for (int index = 0; index < downloadingTasks.size(); index++) {
			DownloadTask task = downloadingTasks.get(index);
			if (task != null) {
				if (task.getUrl().equals(url)) {
					pauseTask(task, true);
					return;
				}
			}
		}
		for (int index = 0; index < taskQueue.size(); index++) {
			DownloadTask task = taskQueue.getTaskAt(index);
			if (task != null && task.getUrl().equals(url)) {
				taskQueue.remove(task);
				pausingTasks.add(task);
				return;
			}
		}
	}

	/**
	 * Cancels the task, takes it out of the downloading list and adds a fresh task with the same
	 * URL, title, mode, type and id to the paused list. The old total size is copied over so
	 * paused volumes stay correct. The local named size holds the mode.
	 */
	public synchronized void pauseTask(DownloadTask task, boolean startNextTask) {
		if (task != null) {
			task.cancel(true);
			String taskUrl = task.getUrl();
			Log.d("DownloadTest> DownloadManager", "pauseTask, url = " + taskUrl);
			String downloadId = task.getId();
			String title = task.getTitle();
			String size = task.getMode();
			String type = task.getType();
			try {
				long previousSize = task.getTotalSize();
				downloadingTasks.remove(task);
				DownloadTask newTask = createDownloadTask(taskUrl, title, size, type, downloadId);
				newTask.setTotalSize(previousSize);
				newTask.setPaused(true);
				newTask.setType(type);
				pausingTasks.add(newTask);
				// Passing false lets pauseAllTask pause every running task without starting a
				// queued one in between.
				if (startNextTask) {
					downloadNextQueuedTask();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
			updateVolumes();
		}
	}

	/**
	 * Both loops run from the end because each step removes the current element. The queue is
	 * emptied into the paused list first, so nothing is left to start when running tasks are
	 * paused. Volumes are refreshed only inside pauseTask, so with no running task they are not
	 * refreshed.
	 */
	public synchronized void pauseAllTask() {
		for (int i = taskQueue.size() - 1; i > -1; i--) {
			DownloadTask task = taskQueue.getTaskAt(i);
			taskQueue.remove(task);
			pausingTasks.add(task);
		}
		for (int i = downloadingTasks.size() - 1; i > -1; i--) {
			DownloadTask task = downloadingTasks.get(i);
			if (task != null) {
				pauseTask(task, false);
			}
		}
	}

	/**
	 * Same moves as pauseAllTask, with the pause of each running task done inline and volumes
	 * refreshed once at the end, even when nothing was running.
	 */
	public synchronized void pauseAllTasks() {
		for (int i = taskQueue.size() - 1; i > -1; i--) {
			DownloadTask task = taskQueue.getTaskAt(i);
			taskQueue.remove(task);
			pausingTasks.add(task);
		}
		for (int i = downloadingTasks.size() - 1; i > -1; i--) {
			DownloadTask task = downloadingTasks.get(i);
			if (task != null) {
				task.cancel(true);
				String downloadId = task.getId();
				String taskUrl = task.getUrl();
				String title = task.getTitle();
				String size = task.getMode();
				String type = task.getType();
				try {
					long previousSize = task.getTotalSize();
					downloadingTasks.remove(task);
					DownloadTask newTask = createDownloadTask(taskUrl, title, size, type, downloadId);
					newTask.setTotalSize(previousSize);
					newTask.setPaused(true);
					newTask.setType(type);
					pausingTasks.add(newTask);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}
		updateVolumes();
	}

	/**
	 * Removes the first match from the paused list, the queue and the downloading list. The file
	 * on disk is deleted only for a task that is downloading. The stored record is removed,
	 * volumes are refreshed and the next queued task is started, so deleting the running download
	 * moves on to the next one.
	 */
	public synchronized void deleteTask(String url) {
		for (int i = 0; i < pausingTasks.size(); i++) {
			DownloadTask task = pausingTasks.get(i);
			if (task != null) {
				if (task.getUrl().equals(url)) {
					pausingTasks.remove(task);
					Log.d("DownloadTest > downloadManager",
							"deleteTask, item found in mPausingTasks, removed");
					break;
				}
			}
		}

		for (int i = 0; i < taskQueue.size(); i++) {
			DownloadTask task = taskQueue.getTaskAt(i);
			if (task != null) {
				if (task.getUrl().equals(url)) {
					taskQueue.remove(task);
					Log.d("DownloadTest > downloadManager",
							"deleteTask, item found in mTaskQueue, removed");
					break;
				}
			}
		}

		for (int i = 0; i < downloadingTasks.size(); i++) {
			DownloadTask task = downloadingTasks.get(i);
			if (task != null) {
				if (task.getUrl().equals(url)) {
					// The file path is FILE_ROOT joined with the subdirectory NetworkUtils derives
					// from the URL, type and id.
					File file = new File(StorageUtils.FILE_ROOT
							+ "/"
							+ NetworkUtils.getFileSubDirectoryFromUrl(task.getUrl(), task.getType(),
									task.getId()));
					if (file.exists()) {
						file.delete();
					}
					task.cancel(true);
					downloadingTasks.remove(i);
					Log.d("DownloadTest > downloadManager",
							"deleteTask, item found in mDownloadingTasks, removed");
					break;
				}
			}
		}
		Log.d("DownloadTest > downloadManager",
				"deleteTask, mDownloadingTasks size" + downloadingTasks.size());

		DownloadUtils.removeDownload(url, context);
		updateVolumes();
		downloadNextQueuedTask();
	}

	/**
	 * Resumes only the first paused task with this URL; volumes are refreshed even when none
	 * matches.
	 */
	public synchronized void continueTask(String url) {
		Log.d("WorkerTest> Manager", "continueTask called, url = " + url);

		for (int i = 0; i < pausingTasks.size(); i++) {
			DownloadTask task = pausingTasks.get(i);
			if (task != null) {
				if (task.getUrl().equals(url)) {
					continueTask(task);
					break;
				}
			}
		}
		updateVolumes();
	}
	
	/**
	 * Stores a snapshot of the task through DownloadUtils.updateDownload. The state is always set
	 * to DOWNLOADING, while the paused and downloading flags follow task.isPaused().
	 */
	public void updateDownloadInList(DownloadTask task){

		Download download = new Download(task.getUrl(), task.getId(), task.getVersion(),
				task.getTotalSize(), (int) task.getDownloadPercent());
		download.setPaused(task.isPaused());
		download.setDownloading(!task.isPaused());
		download.setDownloadedVolume(task.getDownloadSize());
		download.setQueued(task.isQueued());
		download.setDownloadSpeed(task.getDownloadSpeed());
		download.setTitle(task.getTitle());
		download.setType(task.getType());			
		download.setDownLoadState(Download.DownLoadState.DOWNLOADING);
		DownloadUtils.updateDownload(download, this.context);

	}

	/**
	 * Picks the directory for the task type (FILE_ROOT/id for apps, FILE_ROOT/books for books,
	 * FILE_ROOT/api otherwise). If it does not exist, the previous file size is reset to 0 so the
	 * download starts over. For example, an app with id "7" checks FILE_ROOT/7.
	 */
	public synchronized void continueTask(DownloadTask task) {
		Log.d("WorkerTest> DownloadManager", " continueTask called, title: " + task.getTitle());
		if (task != null) {
			pausingTasks.remove(task);
			try {
				if ("type-app".equalsIgnoreCase(task.getType())) {
					String idPackage = StorageUtils.FILE_ROOT + "/" + task.getId();
					File packageId = new File(idPackage);
					if (!packageId.exists())
						task.setPreviousFileSize(0);
				} else if ("type-book".equalsIgnoreCase(task.getType())) {
					String idBook = StorageUtils.FILE_ROOT + "/books";
					File packageId = new File(idBook);
					if (!packageId.exists())
						task.setPreviousFileSize(0);
				} else {
					String idMarket = StorageUtils.FILE_ROOT + "/api";
					File packageId = new File(idMarket);
					if (!packageId.exists())
						task.setPreviousFileSize(0);
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			// The "continue" type never queues, so a resumed task executes even while another task
			// is downloading.
			startOrQueueTask(task, "continue");
		}
	}

	/**
	 * Only an "add" request with a task already downloading is queued; any other request is added
	 * to the downloading list and executed at once. Tasks of type "type-market" are never written
	 * to the stored download list.
	 */
	private void startOrQueueTask(DownloadTask task, String type) {
		if (downloadingTasks.size() >= 1 && "add".equalsIgnoreCase(type)) {
			Log.d("WorkerTest> Manager", "startTaskIfListNotFull setQueued true, "
					+ "mDownloadingTasks size = " + downloadingTasks.size() + " type=" + type);
			task.setQueued(true);
			task.setPaused(false);
			taskQueue.enqueue(task);
		} else {
			Log.d("WorkerTest> Manager", "startTaskIfListNotFull setQueued false, "
					+ "execute task: " + task.getTitle() + " type=" + type);
			downloadingTasks.add(task);
			executeTask(task);
		}
		updateVolumes();
		if(!"type-market".equalsIgnoreCase(task.getType())){
			updateDownloadInList(task);
		}
	}

	/**
	 * Ignores tasks not in the downloading list, so a second call for the same task does nothing.
	 */
	public synchronized void completeTask(DownloadTask task) {
		if (downloadingTasks.contains(task)) {
			String title = task.getTitle();

			Log.d("DownloadManager", "completeTask called, title = " + title + " ,ID: "
					+ task.getId());

			// The index is read before removal, so it matches the slot that preDownload passed to
			// storeURL.
			DownloadUtils.clearURL(context, downloadingTasks.indexOf(task));
			downloadingTasks.remove(task);
			DownloadUtils.removeDownload(task.getUrl(), context);

			downloadedTasks.add(task);

			Download download = new Download(task.getUrl(), task.getId(), task.getVersion(),
					task.getTotalSize(), 100);
			download.setTitle(title);
			download.setDownloaded(true);
			download.setPaused(false);
			download.setQueued(false);
			download.setType(task.getType());
			// Tasks of type "type-market" are not added to recent downloads.
			if(!"type-market".equalsIgnoreCase(task.getType())){
				DownloadUtils.putRecentDownload(context, download);
			}

			// The completion broadcast uses type 20 for "type-market" tasks and 1 for all others.
			int packageCompletionType = 1;

			try {
				if ("type-market".equalsIgnoreCase(task.getType())) {
					packageCompletionType = 20;
				} else {
					packageCompletionType = 1;
				}
			} catch (Exception e) {
			}

			Intent intent = new Intent("com.hrm.android.market.core.download_manager.services.IDownloadService");
			Log.d("DownloadManager completeTsk .putExtra(DownloadIntents.TYPE)", "TYPE: "
					+ packageCompletionType);
			intent.putExtra("type", packageCompletionType);
			intent.putExtra("url", task.getUrl());
			intent.putExtra("download-type", task.getType());
			intent.putExtra("download-id", task.getId());
			intent.putExtra("size", download.getFileSize());
			intent.putExtra("version", download.getVersion());
			context.sendBroadcast(intent);

			// The next queued task starts before volumes are refreshed, so the refreshed totals
			// already include it in the downloading list.
			downloadNextQueuedTask();
			updateVolumes();
		}
	}

	/**
	 * Builds a separate listener for each task. Its cached Download record is loaded lazily from
	 * DownloadUtils and shared by the callbacks.
	 */
	private DownloadTaskListener getEmptyDownloadTaskListener(final Context context,
			final String url, final String title) {
		return new DownloadTaskListener() {

			private Download download;

			// Sends a progress broadcast on every call. The first call only loads the cached
			// record; later calls update it and store it in LocalCache under
			// CURRENT_DOWNLOAD_INFO.
			@Override
			public void updateProcess(DownloadTask task) {
				Intent intent = new Intent("com.hrm.android.market.core.download_manager.services.IDownloadService");
				intent.putExtra("type", 0);
				intent.putExtra("title", task.getTitle());
				intent.putExtra("size", task.getTotalSize());
				intent.putExtra("process_progress", task.getDownloadPercent() + "");
				intent.putExtra("process_speed", task.getDownloadSpeed());

				intent.putExtra("url", task.getUrl());
				intent.putExtra("download-type", task.getType());
				if (download == null) {
					download = DownloadUtils.getDownload(task.getUrl());
					Log.d("CURRENT_DOWNLOAD_INFO Test> DownloadManager", "download: is null ");
				} else {
					download.setDownloadSpeed(task.getDownloadSpeed());
					download.setDownloading(true);
					download.setDownloadedPercent((int) task.getDownloadPercent());
					download.setFileSize(task.getTotalSize());
					download.setTitle(task.getTitle());
					download.setDownloadedVolume(task.getDownloadSize());
					download.setType(task.getType());

					LocalCache.put(CURRENT_DOWNLOAD_INFO, download);
					Log.d("CURRENT_DOWNLOAD_INFO Test> DownloadManager", "download: "
							+ download.getDownloadSpeed());
				}
				Log.d("DownloadTest> DownloadManager", "updateProcess called");
				context.sendBroadcast(intent);
			}

			// Records the task id as the current package, loads its record and stores the URL
			// under the task's downloading index.
			@Override
			public void preDownload(DownloadTask task) {
				Log.d("DownloadTest check > DownloadTaskListener", "preDownload called");
				currentPackageId = task.getId();
				download = DownloadUtils.getDownload(task.getUrl());

				// The URL is stored under the task's position in downloadingTasks.
				DownloadUtils.storeURL(context, downloadingTasks.indexOf(task), task.getUrl());
			}

			// Completion goes through completeTask, which checks that the task is still in the
			// downloading list.
			@Override
			public void finishDownload(DownloadTask task) {
				Log.d("serviceTest downloadManager > DownloadTaskListener", "finishDownload called");
				Log.d("DownloadService Test> DownloadTaskListener", "finishDownload called");
				completeTask(task);
			}

			// A null error is ignored. Otherwise the record is marked paused and cached,
			// pauseTask(url) replaces the task with a paused copy and starts the next queued task,
			// and a type 10 broadcast is sent, with extra text when the error is an IOException.
			@Override
			public void errorDownload(DownloadTask task, Throwable error) {
				Log.d("CURRENT_DOWNLOAD_INFO Test > DownloadTaskListener", "errorDownload called");
				if (error != null) {
					if (error instanceof HttpResponseException) {
						HttpResponseException exception = (HttpResponseException) error;
						String exceptionMessage = "Download failed. error message: " + exception.getMessage()
								+ "HttpResponse status code: " + exception.getStatusCode();
					}

					if (download == null) {
						download = DownloadUtils.getDownload(task.getUrl());
					}
					if (download != null) {
						download.setPaused(true);
						download.setDownloading(false);
						LocalCache.put(CURRENT_DOWNLOAD_INFO, download);
					}
					pauseTask(task.getUrl());
					Intent intent = new Intent("com.hrm.android.market.core.download_manager.services.IDownloadService");
					intent.putExtra("type", 10);
					intent.putExtra("download-type", task.getType());
					intent.putExtra("url", task.getUrl());
					if (error instanceof IOException) {
						intent.putExtra("error_info",
								"IOException, maybe internet connectivity problem");
					}
					context.sendBroadcast(intent);
				}
			}

			@Override
			public void deleteDownload(DownloadTask task) {
				Intent intent = new Intent("com.hrm.android.market.core.download_manager.services.IDownloadService");
				intent.putExtra("type", 4);
				intent.putExtra("download-type", task.getType());
				intent.putExtra("download-id", task.getId());
				intent.putExtra("url", task.getUrl());
				context.sendBroadcast(intent);
			}

			// Loads the record if needed but sends only the type and the title captured when the
			// listener was built.
			@Override
			public void showOnProgress() {
				if (download == null) {
					download = DownloadUtils.getDownload(url);
				}
				Intent intent = new Intent("com.hrm.android.market.core.download_manager.services.IDownloadService");
				intent.putExtra("type", 14);
				intent.putExtra("title", title);
				context.sendBroadcast(intent);
			}

			// Sends a type 17 broadcast with the captured title.
			@Override
			public void unzipProgress() {
				Intent onProgressIntent = new Intent();
				onProgressIntent.setAction("com.hrm.android.market.core.download_manager.services.IDownloadService");
				onProgressIntent.putExtra("type", 17);
				onProgressIntent.putExtra("title", title);
				context.sendBroadcast(onProgressIntent);
			}
		};
	}

	/**
	 * Version is 0 for "type-market" and otherwise parsed from the URL. The target directory is
	 * id/ for apps, books/id/ for books and api/ otherwise. For example, type "type-book" with id
	 * "42" downloads into FILE_ROOT/books/42/.
	 */
	private DownloadTask createDownloadTask(String url, String title, String mode, String type,
			String downloadId) throws MalformedURLException {

		DownloadTaskListener listener = getEmptyDownloadTaskListener(context, url, title);

		int version = "type-market".equalsIgnoreCase(type) ? 0 : NetworkUtils
				.getVersionFromUrl(url);

		String fileDirectory = "type-app".equalsIgnoreCase(type) ? (downloadId + "/")
				: "type-book".equalsIgnoreCase(type) ? ("books/" + downloadId + "/") : "api/";

		return new DownloadTask(context, downloadId, version, url, StorageUtils.FILE_ROOT + "/"
				+ fileDirectory, title, mode, listener, type);
	}

	/**
	 * The last entry is the most recently paused task; null when none is paused.
	 */
	public DownloadTask getLastPausedTask() {
		return pausingTasks.size() > 0 ? pausingTasks.get(pausingTasks.size() - 1) : null;
	}

	/**
	 * Swaps in an empty downloading list without cancelling the old tasks or refreshing volumes.
	 */
	public void emptyDownloadingTasks() {
		downloadingTasks = new ArrayList<DownloadTask>();
	}

	/**
	 * First-in-first-out queue backed by a LinkedList, with index access for the manager's scans.
	 */
	class TaskQueue {

		private Queue<DownloadTask> queue;

		public TaskQueue() {
			queue = new LinkedList<DownloadTask>();
		}

		public void enqueue(DownloadTask task) {
			queue.offer(task);
		}

		public DownloadTask dequeue() {
			return queue.poll();
		}

		public DownloadTask getTaskAt(int index) {
			// Casts back to LinkedList to read by position; an index at or past the end returns
			// null instead of throwing.
			return (index >= size()) ? null : ((LinkedList<DownloadTask>) queue).get(index);
		}

		public int size() {
			return queue.size();
		}

		/**
		 * Removes the first element equal to the task and reports whether one was found.
		 */
		public boolean remove(DownloadTask task) {
			return queue.remove(task);
		}

	}

}
