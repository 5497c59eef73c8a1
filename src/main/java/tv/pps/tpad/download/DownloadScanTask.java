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

/**
 * Rebuilds the service's four item lists from the cfg files under every storage path's
 * /.pps/download, then queues folders without a usable cfg for deletion.
 */
public class DownloadScanTask extends AsyncTask<Void, Void, Void> {

	/**
	 * Cleared in onPostExecute once a scan has finished.
	 */
	public static volatile boolean running = false;

	/**
	 * Static, so scans from different instances never fill the shared service lists at the same
	 * time.
	 */
	private static Object lock = new Object();

	private ArrayList<DownloadItem> completedList = null;
	private ArrayList< ArrayList<DownloadItem> > completedGroups = null;

	private ArrayList<DownloadItem> pendingList = null;
	private ArrayList< ArrayList<DownloadItem> > pendingGroups = null;

	private ArrayList<String> invalidFiles = new ArrayList<String>();

	private BackDownloadService service;

	private class DeleteFilesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			for( int i = 0; i < invalidFiles.size(); i++ ) {
				//删除掉错误的文件夹
				String filePath = invalidFiles.get(i);
				File file = new File( filePath );
				// Only paths inside a /.pps/download tree are removed.
				if ( file.exists() && file.getAbsolutePath().contains("/.pps/download")) {
					String[] cmd = { "rm", "-r", filePath };
					Runtime runTime = Runtime.getRuntime();
					try {
						runTime.exec(cmd);
					} catch( IOException ioe ) {

					}
				}
			}
			return null;
		}

	}

	public DownloadScanTask() {

		// Asks for the legacy merge sort, used by the Collections.sort calls below.
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		service = BackDownloadService.getInstance();
		// Without a service the lists stay null and doInBackground returns before scanning.
		if ( service != null ) {
			completedList = service.getFinishedItems();
			completedGroups = service.getFinishedGroups();
			pendingList = service.getPendingItems();
			pendingGroups = service.getPendingGroups();
		}

	}

	private ArrayList<String> getDownloadDirs() {

		ArrayList<String> downloadDirs = new ArrayList<String>();
		ArrayList<String> dirs = StoragePaths.getAvailablePaths();

		for( int i = 0, len = dirs.size(); i < len; i++ ) {

			// For a path "/sdcard" this gives "/sdcard/.pps/download"; a missing directory is
			// created.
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
		boolean isNewGroup = true;
		ArrayList<DownloadItem> group = null;

		synchronized (lock) {

			// Each list is cleared before the next is checked, so a null list ends the scan with
			// the earlier ones already empty.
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
					if ( fileList == null || fileList.length == 0 ) {
						continue;
					}
					for (File file : fileList) {

						if (file.isDirectory()) {

							File[] videoFileList = file.listFiles();
							if (videoFileList == null) {

								continue;

							}
							// Stays true only when no file in the folder has ".cfg" or ".CFG" in
							// its path; such folders are queued for deletion.
							boolean invalid = true;
							for( int j = 0, l = videoFileList.length; j < l; j++ ) {

								final String FILEPATH = videoFileList[j].getAbsolutePath();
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
									} catch (Exception e) {
										if ( fis != null ) {
											try {
												fis.close();
											} catch (IOException e1) {
												e1.printStackTrace();
											}
										}
										e.printStackTrace();
									}

									// If loading failed, prop is empty and the check below treats
									// the folder as invalid.
									DownloadItem  item = new DownloadItem();
									item.createTime = prop.getProperty( "create_time" );

									if (item.createTime == null) {

										item.createTime = "2012年1月1日";

									}
									item.detailId = prop.getProperty( "detail_id" );
									item.name = prop.getProperty( "name" );
									item.count = prop.getProperty( "count" );
									item.imageAddress = prop.getProperty( "imgadd" );
									item.playerAddress = prop.getProperty( "playeradd" );
									item.bitrate = prop.getProperty( "malv" );
									item.videoId = prop.getProperty( "vidioid" );
									item.shouldAllSize = Boolean.parseBoolean( prop.getProperty( "should_allsize" ) );

									// a cfg without name, player address and count marks an invalid folder
									if ( item.name == null && item.playerAddress == null && item.count == null ) {

										invalidFiles.add( file.getPath() );
										// Moves on to the next file of the same folder; the folder
										// stays queued even if a later cfg there loads.
										continue;
									}
									String isugc = prop.getProperty( "isugc" );

									if ( isugc!= null && isugc.equals( "true" ) ) {

										item.isUgc = true;

									} else {

										item.isUgc = false;

									}
									item.channelName = prop.getProperty( "channlename" );
									item.sourceType = prop.getProperty( "source_type" );
									// A cfg without "bp" loads as a non-breakpoint item.
									String bp = prop.getProperty( "bp" );
									if ( bp == null ) {
										item.isBreakpoint = false;
									} else {
										item.isBreakpoint = Boolean.parseBoolean( bp );
									}

									String allsize = prop.getProperty( "allsize" );

									// A cfg without "allsize", with an unparseable one, or without
									// "folder" is skipped, but its folder is not queued for
									// deletion.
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

												// An unparseable "folder" value counts as 0, a plain
												// item.
												isFolder = Integer.parseInt(str);

											} catch (NumberFormatException nfe) {


											}

											if (isFolder == 0) {

												item.isFolder = false;

											} else {

												item.isFolder = true;

											}

										} else {

											continue;

										}

										item.fileId = prop.getProperty( "fid" );
										item.dir = prop.getProperty( "dir" );
										final String DIR = downloadFile.getPath();
										// The stored dir is replaced by the directory actually
										// scanned, so later paths point to where the cfg was
										// found.
										if ( DIR != null && !DIR.equalsIgnoreCase( item.dir ) ) {
											item.dir = DIR;
										}
										item.classId = prop.getProperty( "class_id" );

										if ( item.classId == null ) {

											item.classId = "";

										}

										item.className = prop.getProperty( "class_name" );

										if ( item.className == null ) {

											item.className = "";

										}

										item.subclassId = prop.getProperty( "subclass_id" );

										if ( item.subclassId == null ) {

											item.subclassId = "";

										}

										item.subclassName = prop.getProperty( "subclass_name" );

										if ( item.subclassName == null ) {

											item.subclassName = "";

										}

										String playTime = prop.getProperty( "play_time" );
										String downsize = prop.getProperty( "downsize" );
										if ( downsize != null ) {

											if ( StringUtils.isNumeric( downsize ) ) {

												try {

													item.downloadedSize = Integer.parseInt( downsize );

												} catch( NumberFormatException nfe ) {

													item.downloadedSize = 0;

												}

											}

										}

										if ( playTime == null ) {

											item.playTime = 0;

										} else {

											item.playTime = Integer.parseInt( playTime );

										}

										String tatalTime = prop.getProperty( "tatal_time" );

										if ( tatalTime == null ) {

											item.totalTime = 0;

										} else {

											item.totalTime = Integer.parseInt( tatalTime );

										}

										if ( item.isBreakpoint || item.isUgc ) {

											// For breakpoint and UGC items, progress is the length
											// of <dir>/<videoId>/<videoId>.mp4, overriding any
											// "downsize" value.
											File subFile = new File( item.dir + "/" + item.videoId + "/" + item.videoId + ".mp4" );

											if ( subFile.exists() ) {

												item.downloadedSize = subFile.length();

											} else {

												item.downloadedSize = 0;

											}

										}

										// 2 means complete; the check below sets 1 for the
										// service's current task.
										if ( service.isTaskComplete( item ) ) {

											item.state = 2;

										} else {

											item.state = 0;

										}

										// Breakpoint and UGC items match the current task by
										// videoId, others by fileId (&& binds before ||). The
										// service is pointed at this new object so it shares state
										// with the rebuilt lists.
										if ( service.getCurrentTask() != null && ( ( item.isBreakpoint || item.isUgc ) && item.videoId.equals( service.getCurrentTask().videoId ) || !item.isBreakpoint && !item.isUgc && item.fileId.equals( service.getCurrentTask().fileId ) ) ) {

											item.state = 1;
											service.setCurrentTask( item );
										}

										// Plain items go to completedList when finished, else to
										// pendingList. Folder items are crossed: finished ones go
										// to pendingGroups, the rest to completedGroups. The
										// summary loops below cross them back.
										if ( !item.isFolder ) {

											if ( item.state == 2 ) {

												boolean ifallExsisted = false;
												for( DownloadItem track : completedList ) {

													if ( item.fileId.equals( track.fileId ) ) {

														ifallExsisted = true;
														break;

													}

												}
												if ( !ifallExsisted ) {

													// Breakpoint items are put first, others appended.
													if ( item.isBreakpoint ) {
														completedList.add( 0, item );
													} else {

														completedList.add( item );
													}

												}

											} else {

												boolean tag = false;
												for( DownloadItem track : pendingList ) {
													// Duplicates are matched by fileId for plain items
													// and by videoId for breakpoint and UGC items, each
													// only against items of the same kind.
													if ( ( !item.isBreakpoint && !item.isUgc && item.fileId.equals( track.fileId ) && !track.isBreakpoint ) || ( item.isBreakpoint && item.videoId.equals( track.videoId ) && track.isBreakpoint )|| ( item.isUgc && track.videoId.equals( item.videoId ) && track.isUgc ) ) {
														tag = true;
														break;
													}

												}

												if ( !tag ) {

													if ( item.isBreakpoint ) {

														pendingList.add( 0, item );

													} else {

														pendingList.add( item );

													}

												}

											}

										} else {

											if ( item.state == 2 ) {
												isNewGroup = true;
												// Groups are keyed by the first member's name, or by
												// channelName for UGC items. New members go to the
												// front, and the sort below restores the order.
												if ( !item.isUgc ) {
													for( int m = 0, n = pendingGroups.size(); m < n; m++ ) {

														group = pendingGroups.get(m);
														if ( item.name.equals( group.get(0).name ) ) {

															isNewGroup = false;
															isExsistSameGroupMember = false;

															for( DownloadItem t : group ) {

																if ( !item.isBreakpoint && !t.isBreakpoint && item.fileId != null && item.fileId.equals( t.fileId ) ) {

																	isExsistSameGroupMember = true;
																	break;

																} else if ( item.isBreakpoint && t.isBreakpoint && item.videoId != null && item.videoId.equals( t.videoId ) ) {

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
														if ( item.channelName.equals( group.get( 0 ).channelName ) ) {

															isNewGroup = false;
															isExsistSameGroupMember = false;

															for ( DownloadItem t : group ) {

																if ( item.videoId != null && item.videoId.equals( t.videoId ) ) {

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

												isNewGroup = true;

												if ( !item.isUgc ) {
													for ( int m = 0, n = completedGroups.size(); m < n; m++ ) {

														group = completedGroups.get( m );
														if ( item.name.equals( group.get( 0 ).name ) ) {

															isNewGroup = false;
															isExsistSameGroupMember = false;

															for( DownloadItem t : group ) {

																if ( !item.isBreakpoint && !t.isBreakpoint && item.fileId != null && item.fileId.equals( t.fileId ) ) {
																	isExsistSameGroupMember = true;
																	break;
																} else if ( item.isBreakpoint && t.isBreakpoint && item.videoId != null && item.videoId.equals( t.videoId ) ) {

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
														if ( item.channelName.equals( group.get( 0 ).channelName ) ) {

															isNewGroup = false;
															isExsistSameGroupMember = false;

															for( DownloadItem t : group ) {

																if ( item.videoId != null && item.videoId.equals( t.videoId ) ) {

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
										// only the first readable cfg of a folder is used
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

				// Builds one summary item per group. For a group of 3 with sizes 100, 200 and 300,
				// count becomes "共3集" and totalSize 600.
				DownloadItem item = null;
				for( int j = 0, len = completedGroups.size(); j < len; j++ ) {

					group = completedGroups.get(j);
					item = new DownloadItem();

					if( group.get(0).isUgc && group.get(0).channelName != null ) {

						item.name = group.get(0).channelName;
						item.channelName = group.get(0).channelName;

					} else {

						item.name = group.get(0).name;

					}

					item.isUgc = group.get(0).isUgc;
					item.detailId = group.get(0).detailId;
					item.imageAddress = group.get(0).imageAddress;
					item.count = "共" + String.valueOf( group.size() ) + "集";
					item.isFolder = true;
					item.dir = group.get(0).dir;
					for( int m = 0, n = group.size(); m < n; m++ ) {

						item.totalSize += group.get(m).totalSize;

					}
					// The summary state is 1 if any member is the current task, else 0 if any
					// member is unfinished, else 2.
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
					// A summary is not added when pendingList already holds an entry with the same
					// name.
					for( DownloadItem track : pendingList ) {

						if ( track.name.equals( item.name ) ) {

							ifallExsisted = true;
							break;

						}

					}
					if ( !ifallExsisted ) {

						pendingList.add( item );

					}

				}

				for( int j = 0; j < pendingGroups.size(); j++ ) {

					group = pendingGroups.get(j);
					item = new DownloadItem();
					item.detailId = group.get( 0).detailId;
					if( group.get(0).isUgc && group.get(0).channelName != null ) {

						item.name = group.get(0).channelName;
						item.channelName = group.get(0).channelName;

					} else {

						item.name = group.get(0).name;

					}

					item.isUgc = group.get(0).isUgc;
					item.imageAddress = group.get(0).imageAddress;
					item.count = "共" + String.valueOf( group.size() ) + "集";
					item.isFolder = true;
					item.dir = group.get(0).dir;
					for( int m = 0; m < group.size(); m++ ) {

						item.totalSize += group.get(m).totalSize;

					}
					// Members of pendingGroups were placed only with state 2, so the summary is
					// finished too.
					item.state = 2;

					boolean ifallExsisted = false;
					for( DownloadItem track : completedList ) {

						if ( track.name.equals( item.name ) ) {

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
				// Folder summaries get downloadedSize as the sum of their group's members, matched
				// by name or, for UGC, by channelName.
				for( int m = 0; m < pendingList.size(); m++ ) {

					item = pendingList.get(m);
					if ( item.isFolder ) {

						for( int j = 0, len = completedGroups.size(); j < len; j++ ) {

							group = completedGroups.get(j);

							if ( !item.isUgc ) {

								if ( item.name.equals( group.get(0).name ) ) {

									for( DownloadItem t : group ){

										item.downloadedSize += t.downloadedSize;

									}
									break;

								}
							} else {

								if ( item.channelName.equals( group.get(0).channelName ) ) {

									for( DownloadItem t : group ) {

										item.downloadedSize += t.downloadedSize;

									}
									break;

								}

							}

						}

					}

				}

				for( int m = 0, n = completedList.size(); m < n; m++ ) {

					item = completedList.get( m );

					if ( item.isFolder ) {

						for( int j = 0, l = pendingGroups.size(); j < l; j++ ) {

							group = pendingGroups.get(j);

							if ( !item.isUgc ) {

								if ( item.name.equals( group.get( 0 ).name ) ) {

									for( DownloadItem t : group ) {

										item.downloadedSize += t.downloadedSize;

									}
									break;

								}
							} else {

								if ( item.channelName.equals( group.get( 0 ).channelName ) ) {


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

			// Invalid folders are deleted only after the service state is set, and only when a
			// service exists.
			service.setState( 1 );
			DeleteFilesTask deleteFilesTask = new DeleteFilesTask();
			deleteFilesTask.execute( new Void[0] );

		}

		// Cleared even when there is no service.
		DownloadScanTask.running = false;

	}

}
