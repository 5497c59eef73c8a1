/*
 * Rebuilds the download service's four lists by scanning the .pps/download folder on each
 * available storage path and reading one .cfg file per subfolder. The constructor takes the list
 * references from BackDownloadService, and doInBackground clears and refills them while holding a
 * static lock. Single items go into completedList or pendingList. Folder items are grouped by
 * title, or by displayName when offline. Each group then yields a summary entry in the opposite
 * flat list, and that entry's downloaded size is summed from the group. Subfolders without a
 * usable cfg are collected, and onPostExecute sets the service state to 1 and then starts
 * DeleteFilesTask to remove them with rm -r.
 */
package tv.pps.tpad.download;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

import tv.pps.tpad.util.StringUtils;

public class DownloadScanTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Written false here once post-execution work is done, even when no service instance exists;
	 * volatile so other threads see the reset.
	 */
	public static volatile boolean running = false;

	/**
	 * Static, so the clear-and-refill bodies of concurrent scan instances cannot interleave on the
	 * shared lists.
	 */
	private static Object lock = new Object();

	/**
	 * Obtained from the service at construction; if no service existed then, these stay null and
	 * doInBackground returns without scanning.
	 */
	private ArrayList<DownloadItem> completedList = null;
	private ArrayList< ArrayList<DownloadItem> > completedGroups = null;

	private ArrayList<DownloadItem> pendingList = null;
	private ArrayList< ArrayList<DownloadItem> > pendingGroups = null;

	/**
	 * Subfolder paths queued during the scan and removed later by DeleteFilesTask; a path can be
	 * queued and then taken off again when a later cfg in that folder loads.
	 */
	private ArrayList<String> invalidFiles = new ArrayList<String>();

	private BackDownloadService service;

	private class DeleteFilesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			for( int i = 0; i < invalidFiles.size(); i++ ) {
				//删除掉错误的文件夹
				String filePath = invalidFiles.get(i);
				File file = new File( filePath );
				// Only existing paths containing "/.pps/download" are removed, which keeps rm -r
				// inside the download tree.
				if ( file.exists() && file.getAbsolutePath().contains("/.pps/download")) {
					String[] cmd = { "rm", "-r", filePath };
					Runtime runTime = Runtime.getRuntime();
					try {
						Process process = runTime.exec(cmd);
						// The child gets no input; closing its stdin first and its other streams
						// after waitFor releases the pipe handles.
						process.getOutputStream().close();
						process.waitFor();
						process.getInputStream().close();
						process.getErrorStream().close();
					} catch( IOException ioe ) {

					} catch( InterruptedException ie ) {
						// Restores the interrupt flag and abandons the remaining paths.
						Thread.currentThread().interrupt();
						return null;
					}
				}
			}
			return null;
		}

	}

	public DownloadScanTask() {

		// Asks the JDK for the legacy merge sort, which does not throw on a comparator that breaks
		// the ordering contract.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		service = BackDownloadService.getInstance();
		if ( service != null ) {
			completedList = service.getFinishedItems();
			completedGroups = service.getFinishedGroups();
			pendingList = service.getPendingItems();
			pendingGroups = service.getPendingGroups();
		}

	}

	/**
	 * Maps each storage root to "<root>/.pps/download", creating missing folders; for example
	 * ["/mnt/sdcard"] gives ["/mnt/sdcard/.pps/download"].
	 */
	private ArrayList<String> getDownloadDirs() {

		ArrayList<String> downloadDirs = new ArrayList<String>();
		ArrayList<String> dirs = StoragePaths.getAvailablePaths();

		for( int i = 0, len = dirs.size(); i < len; i++ ) {

			final String DIR = dirs.get(i) + "/.pps/download";
			File dirFile = new File( DIR );

			if ( !dirFile.exists() ) {

				dirFile.mkdirs();

			}
			downloadDirs.add( DIR );

		}

		return downloadDirs;

	}

	@Override
	protected Void doInBackground( Void... params ) {

		//当扫描开始的时候，把四个链表的数据通通情况，再重新扫描哈
		boolean isExsistSameGroupMember = false;
		// These flags and group are reused across items; each grouping pass resets them before
		// searching.
		boolean isNewGroup = true;
		ArrayList<DownloadItem> group = null;

		// Each list is cleared before the next one is null-checked, so an early return can leave
		// some lists already emptied.
		synchronized (lock) {

			if (completedList == null) {

				return null;

			}
			completedList.clear();

			if (pendingList == null) {

				return null;

			}
			pendingList.clear();

			if (completedGroups == null) {

				return null;

			}
			completedGroups.clear();

			if (pendingGroups == null) {

				return null;

			}
			pendingGroups.clear();

			ArrayList<String> downloadDirs = getDownloadDirs();
			if (downloadDirs.size() > 0) {

				for (int i = 0, len = downloadDirs.size(); i < len; i++) {

					String downloadDir = downloadDirs.get(i);
					File downloadFile = new File(downloadDir);
					File[] fileList = downloadFile.listFiles();
					// listFiles returns null for an unreadable folder; that root is skipped.
					if ( fileList == null || fileList.length == 0 ) {
						continue;
					}
					for (File file : fileList) {

						// Only subfolders are examined; plain files directly in the download
						// folder are ignored.
						if (file.isDirectory()) {

							File[] videoFileList = file.listFiles();
							if (videoFileList == null) {

								continue;

							}
							// Stays true only when no entry's path contains ".cfg" or ".CFG"; a
							// matching file marks the folder valid even if it cannot be loaded.
							boolean invalid = true;
							for( int j = 0, l = videoFileList.length; j < l; j++ ) {

								final String FILEPATH = videoFileList[j].getAbsolutePath();
								// A substring test on the full path, so for example "a.cfg.bak"
								// also counts as a cfg.
								if ( FILEPATH.contains(".cfg") || FILEPATH.contains( ".CFG" ) ) {

									invalid = false;
									Properties prop = new Properties();
									FileInputStream fis = null;
									try {
										fis = new FileInputStream( FILEPATH );
										prop.load( fis );
										fis.close();
									} catch( FileNotFoundException fnfe ) {
										if ( fis != null ) {
											try {
												fis.close();
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
										fnfe.printStackTrace();
										// An unopenable cfg is skipped, and its folder is not
										// queued because invalid is already false.
										continue;
									} catch (Exception e) {
										if ( fis != null ) {
											try {
												fis.close();
											} catch (IOException e1) {
												e1.printStackTrace();
											}
										}
										e.printStackTrace();
										continue;
									}

									// If loading failed, this cfg is skipped and the folder is
									// kept.
									DownloadItem  item = new DownloadItem();
									item.filePath = prop.getProperty( "create_time" );

									if (item.filePath == null) {

										item.filePath = "2012年1月1日";

									}
									item.sourceName = prop.getProperty( "detail_id" );
									item.title = prop.getProperty( "name" );
									item.countLabel = prop.getProperty( "count" );
									item.imageUrl = prop.getProperty( "imgadd" );
									item.categoryId = prop.getProperty( "playeradd" );
									item.quality = prop.getProperty( "malv" );
									item.sourceUrl = prop.getProperty( "vidioid" );
									// Reads back the isPaused value that CfgWriteTask stores under
									// this key.
									item.isPaused = Boolean.parseBoolean( prop.getProperty( "should_allsize" ) );

									// a cfg without name, player address and count marks an invalid folder
									if ( item.title == null && item.categoryId == null && item.countLabel == null ) {

										invalidFiles.add( file.getPath() );
										// Moves on to the next file of the same folder; a later cfg
										// there that loads takes the folder off the queue.
										continue;
									}
									String isugc = prop.getProperty( "isugc" );

									// Only the exact text "true" marks the item offline.
									if ( isugc!= null && isugc.equals( "true" ) ) {

										item.isOffline = true;

									} else {

										item.isOffline = false;

									}
									item.displayName = prop.getProperty( "channlename" );
									item.fileExt = prop.getProperty( "source_type" );
									String bp = prop.getProperty( "bp" );
									// Older cfgs without "bp" load as single-source; CfgWriteTask
									// writes it as true.
									if ( bp == null ) {
										item.hasMultiSource = false;
									} else {
										item.hasMultiSource = Boolean.parseBoolean( bp );
									}

									String allsize = prop.getProperty( "allsize" );

									// A missing allsize skips this cfg through the trailing else,
									// keeping the folder. A value that is not an int, for example
									// one above 2147483647, skips it through the catch.
									if ( allsize != null ) {

										try {

											item.totalSize = Integer.parseInt( allsize );

										} catch( NumberFormatException nfe ) {

											continue;

										}
										int isFolder = 0;

										String str = prop.getProperty( "folder" );

										if ( str != null ) {

											try {

												// An unparsable folder value leaves isFolder at 0,
												// so the item loads as a single item.
												isFolder = Integer.parseInt(str);

											} catch (NumberFormatException nfe) {


											}

											if (isFolder == 0) {

												item.isFolder = false;

											} else {

												item.isFolder = true;

											}

										} else {

											// Without a "folder" key the cfg is skipped but the
											// folder is kept.
											continue;

										}

										item.playUrl = prop.getProperty( "fid" );
										item.pageUrl = prop.getProperty( "dir" );
										final String DIR = downloadFile.getPath();
										// The stored dir is replaced by the root actually being
										// scanned, compared case-insensitively. A cfg saying
										// "/sdcard/.pps/download" found under
										// "/mnt/sdcard/.pps/download" gets the latter.
										if ( DIR != null && !DIR.equalsIgnoreCase( item.pageUrl ) ) {
											item.pageUrl = DIR;
										}
										item.extraW = prop.getProperty( "class_id" );

										if ( item.extraW == null ) {

											item.extraW = "";

										}

										item.extraX = prop.getProperty( "class_name" );

										if ( item.extraX == null ) {

											item.extraX = "";

										}

										item.extraY = prop.getProperty( "subclass_id" );

										if ( item.extraY == null ) {

											item.extraY = "";

										}

										item.extraZ = prop.getProperty( "subclass_name" );

										if ( item.extraZ == null ) {

											item.extraZ = "";

										}

										String playTime = prop.getProperty( "play_time" );
										String downsize = prop.getProperty( "downsize" );
										if ( downsize != null ) {

											// downsize is used only when numeric; for multi-source
											// or offline items it is overwritten below from the
											// file on disk.
											if ( StringUtils.isNumeric( downsize ) ) {

												try {

													item.downloadedSize = Integer.parseInt( downsize );

												} catch( NumberFormatException nfe ) {

													item.downloadedSize = 0;

												}

											}

										}

										if ( playTime == null ) {

											item.playedPosition = 0;

										} else {

											try {
												item.playedPosition = Integer.parseInt( playTime );
											} catch( NumberFormatException nfe ) {
												item.playedPosition = 0;
											}

										}

										String tatalTime = prop.getProperty( "tatal_time" );

										if ( tatalTime == null ) {

											item.duration = 0;

										} else {

											try {
												item.duration = Integer.parseInt( tatalTime );
											} catch( NumberFormatException nfe ) {
												item.duration = 0;
											}

										}

										if ( item.hasMultiSource || item.isOffline ) {

											// For these items, progress is the length of
											// <pageUrl>/<sourceUrl>/<sourceUrl>.mp4, or 0 when
											// that file is absent.
											File subFile = new File( item.pageUrl + "/" + item.sourceUrl + "/" + item.sourceUrl + ".mp4" );

											if ( subFile.exists() ) {

												item.downloadedSize = subFile.length();

											} else {

												item.downloadedSize = 0;

											}

										}

										// State 2 when the service reports the task complete,
										// otherwise 0; state 1 may override it just below.
										if ( service.isTaskComplete( item ) ) {

											item.state = 2;

										} else {

											item.state = 0;

										}

										// Multi-source or offline items match the running task by
										// sourceUrl, and others match by playUrl. A match gets
										// state 1 and becomes the service's current task object,
										// so the running download and the list share this
										// instance.
										if ( service.getCurrentTask() != null && ( ( item.hasMultiSource || item.isOffline ) && item.sourceUrl != null && item.sourceUrl.equals( service.getCurrentTask().sourceUrl ) || !item.hasMultiSource && !item.isOffline && item.playUrl != null && item.playUrl.equals( service.getCurrentTask().playUrl ) ) ) {

											item.state = 1;
											service.setCurrentTask( item );
										}

										// Single items go to completedList when state is 2 and to
										// pendingList otherwise, skipping duplicates; multi-source
										// items are inserted at the front.
										if ( !item.isFolder ) {

											if ( item.state == 2 ) {

												boolean ifallExsisted = false;
												for( DownloadItem track : completedList ) {

													// The duplicate key is sourceUrl for multi-source or
													// offline items and playUrl for the rest.
													if ( ( item.hasMultiSource || item.isOffline ) ? item.sourceUrl.equals( track.sourceUrl ) : item.playUrl.equals( track.playUrl ) ) {

														ifallExsisted = true;
														break;

													}

												}
												if ( !ifallExsisted ) {

													if ( item.hasMultiSource ) {
														completedList.add( 0, item );
													} else {

														completedList.add( item );
													}

												}

											} else {

												boolean tag = false;
												for( DownloadItem track : pendingList ) {
													// A pending duplicate needs the same kind of item as
													// well as the same key, so a single item and a
													// multi-source one with equal URLs are both kept.
													if ( ( !item.hasMultiSource && !item.isOffline && item.playUrl.equals( track.playUrl ) && !track.hasMultiSource ) || ( item.hasMultiSource && item.sourceUrl.equals( track.sourceUrl ) && track.hasMultiSource )|| ( item.isOffline && track.isOffline && track.sourceUrl.equals( item.sourceUrl ) ) ) {
														tag = true;
														break;
													}

												}

												if ( !tag ) {

													if ( item.hasMultiSource ) {

														pendingList.add( 0, item );

													} else {

														pendingList.add( item );

													}

												}

											}

										} else {

											// Folder items with state 2 are grouped into
											// pendingGroups, and others go into completedGroups
											// below. Only the first group with the same title, or
											// displayName when offline, is used. A new member is
											// inserted at index 0 unless already present. When no
											// group matches, a new one-item group is appended.
											if ( item.state == 2 ) {
												isNewGroup = true;
												if ( !item.isOffline ) {
													for( int m = 0, n = pendingGroups.size(); m < n; m++ ) {

														group = pendingGroups.get(m);
														// get(0) is valid because groups are created with
														// one item and nothing here removes members.
														if ( item.title.equals( group.get(0).title ) ) {

															isNewGroup = false;
															isExsistSameGroupMember = false;

															for( DownloadItem t : group ) {

																// Duplicates are matched by playUrl when neither
																// item is multi-source and by sourceUrl when both
																// are; a mixed pair is never treated as a duplicate.
																if ( !item.hasMultiSource && !t.hasMultiSource && item.playUrl != null && item.playUrl.equals( t.playUrl ) ) {

																	isExsistSameGroupMember = true;
																	break;

																} else if ( item.hasMultiSource && t.hasMultiSource && item.sourceUrl != null && item.sourceUrl.equals( t.sourceUrl ) ) {

																	isExsistSameGroupMember = true;
																	break;

																}

															}
															if ( !isExsistSameGroupMember ) {

																group.add( 0, item );

															}
															break;
														}

													}

												} else {
													for( int m = 0, n = pendingGroups.size(); m < n; m ++ ) {

														group = pendingGroups.get(m);
														if ( item.displayName != null && item.displayName.equals( group.get( 0 ).displayName ) ) {

															isNewGroup = false;
															isExsistSameGroupMember = false;

															for ( DownloadItem t : group ) {

																if ( item.sourceUrl != null && item.sourceUrl.equals( t.sourceUrl ) ) {

																	isExsistSameGroupMember = true;
																	break;

																}

															}
															if ( !isExsistSameGroupMember ) {

																group.add( 0, item );

															}
															break;
														}

													}
												}

												if ( isNewGroup ) {

													group = new ArrayList<DownloadItem>();
													group.add( item );
													pendingGroups.add( group );
												}

											} else {

												// Same grouping rules as above, applied to
												// completedGroups for items not in state 2.
												isNewGroup = true;

												if ( !item.isOffline ) {
													for ( int m = 0, n = completedGroups.size(); m < n; m++ ) {

														group = completedGroups.get( m );
														if ( item.title.equals( group.get( 0 ).title ) ) {

															isNewGroup = false;
															isExsistSameGroupMember = false;

															for( DownloadItem t : group ) {

																if ( !item.hasMultiSource && !t.hasMultiSource && item.playUrl != null && item.playUrl.equals( t.playUrl ) ) {
																	isExsistSameGroupMember = true;
																	break;
																} else if ( item.hasMultiSource && t.hasMultiSource && item.sourceUrl != null && item.sourceUrl.equals( t.sourceUrl ) ) {

																	isExsistSameGroupMember = true;
																	break;

																}

															}
															if ( !isExsistSameGroupMember ) {

																group.add( 0, item );

															}
															break;
														}

													}
												} else {
													for ( int m = 0, n = completedGroups.size(); m < n; m++ ) {

														group = completedGroups.get( m );
														if ( item.displayName != null && item.displayName.equals( group.get( 0 ).displayName ) ) {

															isNewGroup = false;
															isExsistSameGroupMember = false;

															for( DownloadItem t : group ) {

																if ( item.sourceUrl != null && item.sourceUrl.equals( t.sourceUrl ) ) {

																	isExsistSameGroupMember = true;
																	break;

																}

															}
															if ( !isExsistSameGroupMember ) {

																group.add( 0, item );

															}
															break;
														}

													}
												}

												if ( isNewGroup ) {

													group = new ArrayList<DownloadItem>();
													group.add(item);
													completedGroups.add(group);

												}

											}

										}
										// only the first readable cfg of a folder is used, and its folder is kept
										invalidFiles.removeAll( Collections.singleton( file.getPath() ) );
										break;

									} else {

										invalid = false;
										continue;

									}

								}

							}
							if( invalid ) {
								//删除掉错误的文件夹
								invalidFiles.add( file.getPath() );
							}

						}

					}

				}

				// Each completedGroups group yields one folder summary in pendingList, skipped if
				// an entry with the same title is already there; its title is the first member's
				// displayName for offline groups that have one.
				DownloadItem item = null;
				for( int j = 0, len = completedGroups.size(); j < len; j++ ) {

					group = completedGroups.get(j);
					item = new DownloadItem();

					if( group.get(0).isOffline && group.get(0).displayName != null ) {

						item.title = group.get(0).displayName;
						item.displayName = group.get(0).displayName;

					} else {

						item.title = group.get(0).title;

					}

					item.isOffline = group.get(0).isOffline;
					item.sourceName = group.get(0).sourceName;
					item.imageUrl = group.get(0).imageUrl;
					// The label is built from the member count; a group of 3 gives "共3集".
					item.countLabel = "共" + String.valueOf( group.size() ) + "集";
					item.isFolder = true;
					item.pageUrl = group.get(0).pageUrl;
					for( int m = 0, n = group.size(); m < n; m++ ) {

						item.totalSize += group.get(m).totalSize;

					}
					// Any member in state 1 gives 1, otherwise any member in state 0 gives 0,
					// otherwise 2. For example, [2,0,2] gives 0 and [0,1] gives 1.
					int state = 2;
					for( int m = 0, n = group.size(); m < n; m++ ) {

						if ( group.get(m).state == 0 ) {

							state = 0;

						} else if ( group.get(m).state == 1 ) {

							state = 1;
							break;

						}

					}

					item.state = state;

					boolean ifallExsisted = false;
					for( DownloadItem track : pendingList ) {

						if ( track.title.equals( item.title ) ) {

							ifallExsisted = true;
							break;

						}

					}
					if ( !ifallExsisted ) {

						pendingList.add( item );

					}

				}

				// Each pendingGroups group yields a state-2 folder summary in completedList, again
				// deduplicated by title.
				for( int j = 0; j < pendingGroups.size(); j++ ) {

					group = pendingGroups.get(j);
					item = new DownloadItem();
					item.sourceName = group.get( 0).sourceName;
					if( group.get(0).isOffline && group.get(0).displayName != null ) {

						item.title = group.get(0).displayName;
						item.displayName = group.get(0).displayName;

					} else {

						item.title = group.get(0).title;

					}

					item.isOffline = group.get(0).isOffline;
					item.imageUrl = group.get(0).imageUrl;
					item.countLabel = "共" + String.valueOf( group.size() ) + "集";
					item.isFolder = true;
					item.pageUrl = group.get(0).pageUrl;
					for( int m = 0; m < group.size(); m++ ) {

						item.totalSize += group.get(m).totalSize;

					}
					item.state = 2;

					boolean ifallExsisted = false;
					for( DownloadItem track : completedList ) {

						if ( track.title.equals( item.title ) ) {

							ifallExsisted = true;
							break;

						}

					}
					if ( !ifallExsisted ) {

						completedList.add( item );

					}

				}

				//将所有的合集按照序号排序
				BackDownloadService.ItemOrderComparator comparator = new BackDownloadService.ItemOrderComparator();
				// Members of each group are put in the comparator's order before the lists are
				// used.
				for( int m = 0, n = completedGroups.size() ; m < n; m++ ) {

					try { // an IllegalArgumentException from sorting is ignored

						group = completedGroups.get(m);
						Collections.sort( group, comparator );

					} catch( IllegalArgumentException iae ) {

					}

				}
				for( int m = 0, n = pendingGroups.size() ; m < n; m++ ) {

					group = pendingGroups.get(m);
					Collections.sort( group, comparator );

				}
				// Folder summaries in pendingList get downloadedSize increased by the sum over the
				// matching completedGroups group. For example, members with 100 and 250 add 350.
				for( int m = 0; m < pendingList.size(); m++ ) {

					item = pendingList.get(m);
					if ( item.isFolder ) {

						for( int j = 0, len = completedGroups.size(); j < len; j++ ) {

							group = completedGroups.get(j);

							if ( !item.isOffline ) {

								if ( item.title.equals( group.get(0).title ) ) {

									for( DownloadItem t : group ){

										item.downloadedSize += t.downloadedSize;

									}
									break;

								}
							} else {

								if ( item.displayName != null && item.displayName.equals( group.get(0).displayName ) ) {

									for( DownloadItem t : group ) {

										item.downloadedSize += t.downloadedSize;

									}
									break;

								}

							}

						}

					}

				}

				// The same summing for folder summaries in completedList, taken from
				// pendingGroups.
				for( int m = 0, n = completedList.size(); m < n; m++ ) {

					item = completedList.get( m );

					if ( item.isFolder ) {

						for( int j = 0, l = pendingGroups.size(); j < l; j++ ) {

							group = pendingGroups.get(j);

							if ( !item.isOffline ) {

								if ( item.title.equals( group.get( 0 ).title ) ) {

									for( DownloadItem t : group ) {

										item.downloadedSize += t.downloadedSize;

									}
									break;

								}
							} else {

								if ( item.displayName != null && item.displayName.equals( group.get( 0 ).displayName ) ) {


									for( DownloadItem t : group ) {

										item.downloadedSize += t.downloadedSize;

									}
									break;

								}

							}

						}

					}

				}

			}

		}

		service = BackDownloadService.getInstance();
		return null;

	}

	@Override
	protected void onPostExecute( Void result ) {

		service = BackDownloadService.getInstance();
		if ( service != null ) {

			// State 1 is set only after the lists have been rebuilt; queued folders are deleted
			// only when a service instance exists.
			service.setState( 1 );
			DeleteFilesTask deleteFilesTask = new DeleteFilesTask();
			deleteFilesTask.execute( new Void[0] );

		}

		DownloadScanTask.running = false;

	}

}
