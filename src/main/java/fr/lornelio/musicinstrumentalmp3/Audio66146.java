/*
 * Runs the playlist screen of the player: a list of tracks defined by resource arrays, with play,
 * pause, previous and next controls, a seek bar, shuffle and repeat indicators, and per-track
 * context actions such as setting a ringtone, sharing, caching or showing track info. Playback
 * lives in AudioService and caching in AudioCacheService. The activity binds both in onStart and
 * unbinds them in onStop, and receivers registered in the same pair feed service state and
 * playlist results back into package-visible fields. The playlist is either built directly in
 * onCreate or loaded, expanded and saved asynchronously by Audio66146_PlaylistManager through a
 * static slot. Shuffle and repeat choices persist in shared preferences and are reapplied to each
 * playlist the activity adopts.
 */
package fr.lornelio.musicinstrumentalmp3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio66146 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog; each
	 * id gets one managed dialog instance.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	private static boolean debugEnabled = true;
	/**
	 * File name the playlist manager loads from and saves to; every LOAD, EXPAND and SAVE request
	 * sends it as the FILENAME extra.
	 */
	private static final String S_PLAYLIST_FILE = "Audio66146_playlist.json";
	/**
	 * These four array ids always travel together, to addTracks in onCreate and as extras on the
	 * EXPAND intent.
	 */
	private static final int TRACK_TYPES_RES_ID = R.array.Audio66146_track_types;
	private static final int TRACK_FILES_RES_ID = R.array.Audio66146_track_files;
	private static final int TRACK_TITLES_RES_ID = R.array.Audio66146_track_titles;
	private static final int TRACK_DESCRIPTIONS_RES_ID = R.array.Audio66146_track_descriptions;
	private static final String STORAGE_FOLDER = "Audio66146";
	/**
	 * Joined to STORAGE_FOLDER with a slash to form the playlist name given to PlaylistExpander in
	 * both onCreate and expandPlaylist, so both paths build a playlist with the same name.
	 */
	private static final String PLAYLIST_ID = "playlist_481261_511117_66146";
	private static final int PLAYLIST_BACKGROUND_IMAGE_RES_ID = R.drawable.audio66146_background_image;

	private static ActionBarHelper themeHelper = new ActionBarHelper();

	private Audio66146$PlaylistManagerReceiver playlistManagerReceiver;
	private CacheRefreshTask4 loadTask;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog. onSaveInstanceState captures it while the dialog
	 * shows, and onPrepareDialog posts a scroll back to it once the dialog's text is laid out.
	 */
	int trackInfoScrollY;
	/**
	 * Metadata fields shown by the track info dialog. Each null or empty field hides its heading,
	 * line and text views in onPrepareDialog, and all of them survive recreation through the
	 * saved-state bundle.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. It is saved as a Parcelable so onPrepareDialog can
	 * restart the fetch after recreation, and it is cleared when either info dialog is dismissed
	 * or cancelled and in onDestroy.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Running info fetch: a StreamInfoTask, MetadataLoader or NetworkInfoTask chosen in
	 * onPrepareDialog. Dialog buttons and onDestroy cancel it with interruption allowed.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * True when the track arrays can be expanded by the playlist manager. The playlist is then
	 * loaded asynchronously in onCreate, saved in onStop and reloaded or re-expanded in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next restoreListPosition with a bound service may start track 0. onCreate and
	 * restoreListPosition itself reset it to false.
	 */
	boolean syncPending;

	private boolean retainingConfig;
	/**
	 * refreshMenuItem exists only after onCreateOptionsMenu has run. refreshProgressPending
	 * records a spinner request made before that, which the menu creation then honours, and
	 * needRefreshAction decides whether the refresh item is kept at all.
	 */
	private MenuItem refreshMenuItem;
	private boolean refreshProgressPending;
	private boolean needRefreshAction;
	
	/**
	 * True while the track info dialog should be visible. The cancel listener clears it; the OK
	 * button does not. It survives recreation and makes onCreate request a playlist load with a
	 * max age of 0.
	 */
	boolean showingTrackInfo;	
	/**
	 * Added to every list position before it is used as a playlist index, in row clicks, context
	 * menu creation and context item handling.
	 */
	private int listOffset;
	Playlist playlist;
	AudioCacheStore playlistAdapter;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;

	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists. The receivers
	 * compare it against the no-track string, and it is saved and restored across recreation.
	 */
	String statusText;

	/**
	 * Bound playback service. It is null until the connection delivers it, null again after
	 * onDestroy, and checked for null before most uses.
	 */
	AudioService audioService;
	private Audio66146$AudioServiceReceiver audioServiceReceiver;
	boolean serviceStarted;
	/**
	 * Bound cache service. While it is null, download and delete actions fall back to sending
	 * intents to AudioCacheService, and cancel and progress actions are skipped.
	 */
	AudioCacheService audioCacheService;
	private Audio66146$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Stays -1 until onCreate reads the theme from ThemeUtils. It styles the action bar and
	 * supplies the app title for fallback share text.
	 */
	int themeIndex = -1;

	/**
	 * Reread from PodcastPreferences on each onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * A single toast is reused so rapid mode toggles replace the visible text instead of queueing
	 * one toast per tap.
	 */
	private Toast toast = null;

	/**
	 * serviceBound reflects the connection state. bindRequested marks a bind already in flight, so
	 * onStart does not bind twice and onStop still unbinds when the connection has not reported
	 * yet.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * Feature switches that gate the context menu entries and their handlers; shareMenuEnabled
	 * controls the action bar share item instead.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean timeShownNext = false ;

	/**
	 * Static so the receivers can format positions; the unit and the text layout both come from
	 * TimeFormatter.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds share text for one item and wraps it in the listening_to string. With a title, the
	 * title is followed by a parenthesised list of title, album and artist, then a space and the
	 * uri for remote items. For example, title Song, album Live, no artist and remote uri u give
	 * "Song (Song, Live) u". Without a title the uri alone is used, or an empty description when
	 * there is no uri either.
	 */
	private String buildTrackDescription(AudioItem item) {
        String description = "";
        if (item != null) {
            String itemDescription = item.getTitle();
            // Without a title the uri stands in for the description and the remote suffix below is
            // never added, so the uri cannot appear twice.
            if (itemDescription == null || itemDescription.length() <= 0) {
                itemDescription = item.getUri();
                if (itemDescription != null && itemDescription.length() > 0) {
                    description = item.getUri(); 
                } else {
                    description = ""; 
                }    
            } else {
                String title = item.getTitle();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean hasTitle = title != null && title.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                description = itemDescription;
                if (hasTitle || hasAlbum || hasArtist) {
                    description += " (";
                    if (hasTitle) {
                        description += title;
                        if (hasAlbum) {
                            description += ", " + album;    
                        }
                        if (hasArtist) {
                            description += ", " + artist;    
                        }
                    } else if (hasAlbum) {
                        description += album;
                        if (hasArtist) {
                            description += ", " + artist;    
                        }
                    } else if (hasArtist) {
                        description += artist;    
                    }
                    description += ")"; 
                }
                // Remote items get their uri after a space so shared text points at the stream
                // itself; local items only carry their names.
                if (item.isRemote()) {
                    if (description.length() > 0) {
                        description += " ";   
                    }
                    description += item.getUri();
                }
            }
        }
        // The description is wrapped in listening_to in every case, including a null item or an
        // empty description.
        return this.getString(R.string.listening_to, description);
    }

	/**
	 * Checks one playlist item and hands it to SetRingtoneService, which answers through
	 * SetRingtoneReceiver. The checks run in order: external storage mounted, playlist present,
	 * valid index, not a live stream, and for ringtones a device with telephony. Each failure
	 * shows a long toast instead. type must be a RingtoneManager TYPE_ constant, because
	 * getRingtoneTypeName throws for any other value in the toast paths.
	 */
	private void setTrackAsSound(int position, int type) {
        Intent intent;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);	        
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) { 
                        Toast.makeText(this, this.getString(
                                R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
                                Toast.LENGTH_LONG).show();
                    } else {
                        intent = new Intent(this, SetRingtoneService.class);
                        // The item, its playlist folder and the type travel as extras; the folder
                        // matters because asset uris are relative to it, as the asset path built
                        // in onPrepareDialog shows.
                        intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(
                    R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Asks the playlist manager to load S_PLAYLIST_FILE, passing maxAge in milliseconds. Callers
	 * send 86400000 (24 hours), or 0 from onCreate while track info is showing. The outcome
	 * arrives asynchronously as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylistWithMaxAge(long maxAge) {
        Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.action.LOAD",
                null, this, Audio66146_PlaylistManager.class);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", S_PLAYLIST_FILE);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Binds the current playlist to the list, creating a PlaylistAdapter the first time and
     * swapping its playlist afterwards, then scrolls back to where saveListState left off. When a
     * sync is pending and the service is bound, it starts track 0 if the service asked for
     * autoplay or sits stopped on another playlist. listView is only null-checked; the scrolling
     * itself goes through getListView().
     */
    private void restoreListPosition(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio66146));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }    
            }
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // With nothing saved, index 0 and offset 0 put the first row at the top.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if (syncPending && playlist != null && audioService != null) {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                // An autoplay request starts track 0 even when the service already holds this
                // playlist; a stopped service on this same playlist is left alone.
                if (audioService.isAutoPlayRequested() 
                        || (audioService.isStopped() && !isCurrent)) {
                    int index = 0;
                    playTrack(index);
                }
                // Cleared after a single check so later list refreshes cannot restart playback.
                syncPending = false;
            }
        }
	}

	/**
	 * Static entry point for the receivers, which are separate classes and cannot call the private
	 * restoreListPosition; the same holds for the other static wrappers here.
	 */
	static void refreshListAdapter(Audio66146 audio, ListView listView) {
		audio.restoreListPosition(listView);
	}

	/**
	 * Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon. Nothing
	 * changes when the indicator view is absent.
	 */
	private void updateShuffleIndicator(PlaylistMode shuffle) {
        ImageView shuffleIndicator = (ImageView) this.findViewById(R.id.indicator_shuffle);       
        if (shuffleIndicator != null) {
            switch (shuffle) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

	/**
	 * Applies a shuffle mode to the activity's playlist and to the service's playlist, which may
	 * be separate objects, shuffling on SHUFFLE. It then updates the indicator, stores the mode
	 * name under PLAYLIST_MODE for getPlaylistMode, and shows the toast when one is given.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist(); 
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
            // If the service holds the same object, it was already shuffled above and hasSameOrder
            // keeps it from being shuffled a second time; a playlist whose order differs gets its
            // own shuffle.
            if (mode == PlaylistMode.SHUFFLE) {
                boolean isCurrent = false;
                if (playlist != null) {
                    isCurrent = currentPlaylist.hasSameOrder(playlist);
                }
                if (!isCurrent) {
                    currentPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // getPlaylistMode and getRepeatMode read from this same preferences file; commit writes
        // synchronously before the toast appears.
        SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();    
            }    
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);	        
        }
    }

	/**
	 * Each mode has its own icon; an unexpected value falls back to the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode repeat) {
        ImageView repeatIndicator = (ImageView) this.findViewById(R.id.indicator_repeat);       
        if (repeatIndicator != null) {
            switch (repeat) {
                case OFF:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

	/**
	 * Follows the same steps as setPlaylistMode: service first, then the activity's playlist, the
	 * indicator, the REPEAT_MODE preference and the optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
	    if (audioService != null) {
	        audioService.setRepeatMode(mode);      
	    }
	    if (playlist != null) {
	        playlist.setRepeatMode(mode);
	    }
	    updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();    
            }    
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);	        
        }
	}

	/**
	 * Creates one short toast on first use and reuses it after that, so each call replaces the
	 * text rather than stacking toasts. Null or empty messages are ignored.
	 */
	private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);		        
            }
            if (toast != null) {
                toast.setText(toastMessage); 
                toast.show();
            }    
        }
    }

	/**
	 * Pause shows only when the caller reports playing and the service is playing this activity's
	 * playlist; in every other case play shows. Both buttons are looked up on first use and kept.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying;
        if (isPlaying) {
            showPause = isCurrentPlaylistPlaying();
        } else {
            showPause = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

	/**
	 * True only when the cache service is bound, the uri is non-empty and a file exists at the
	 * path the service maps that uri to.
	 */
	static boolean isTrackCached(Audio66146 audio, String uri) {
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Starts one index: marks it current in the playlist, gives the service this playlist and
	 * sends a play intent carrying TRACK_INDEX. The same intent starts the service and, if it is
	 * not bound yet, binds it; when already bound, the seek bar refreshes at once. Nothing happens
	 * while the service is null. position must be a valid adapter position because getItem
	 * receives it directly.
	 */
	private void playTrack(int position) {
	    if (playlist != null) {
	        playlist.setCurrentIndex(position);    
	    }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, 
                        audioService.getClass());
                intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX", position);
                startService(intent);
                // Dropping the cached title view makes the next updateSeekBar reload the title
                // from the service's now-playing text.
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE); 
                } else {
                    updateSeekBar();
                }
            }
        }
    }

	/**
	 * Gives newPlaylist to the bound service while keeping the track that is playing. If the
	 * service holds a different object with the same identity, the index is carried over. It comes
	 * from the service playlist when its item there still matches the service's current item;
	 * otherwise it is looked up in newPlaylist by item, then by uri. For example, index 3 holding
	 * X while the service plays Y becomes newPlaylist.indexOf(Y). A service playlist with another
	 * identity makes the method return without touching the service.
	 */
	static void syncServicePlaylist(Audio66146 audio, Playlist newPlaylist) {
		if (audio.audioService != null && newPlaylist != null) {
			Playlist audioPlaylist = audio.audioService.getPlaylist();
			if (audioPlaylist != null) {
				Playlist.beginMerge();
				// When the service already holds the activity's own playlist object, no index
				// mapping is needed and only the player state is copied.
				if (audioPlaylist != audio.playlist) {
					if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(audioPlaylist.getItem(index),
							audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// Only a valid index is applied; if the track cannot be found, newPlaylist
					// keeps its own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(newPlaylist);
			audio.audioService.refresh();
		}
	}

	static void showPlayingState(Audio66146 audio, boolean isPlaying) {
		audio.updatePlayPauseButtons(isPlaying);
	}

	private void setTotalTimeText(String time) {
	    if (timeTotalView == null) {
	        timeTotalView = (TextView) this.findViewById(R.id.time_total);
	    }
	    if (timeTotalView != null) {
	        timeTotalView.setText(time);    
	    }
	}

	/**
	 * Maps a RingtoneManager type to its display string; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
	    String description = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: 
                description = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION: 
                description = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM: 
                description = this.getString(R.string.alarm_sound);
                break;
            default: 
                throw new IllegalArgumentException("Invalid type: " + type);
        }
	    return description;
	}

	private void setCurrentTimeText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);    
        }
    }

	static AudioItem clearTrackInfoItem(Audio66146 audio) {
		audio.pendingTrackInfoItem = null;
		return null;
	}

	/**
	 * statusText is updated even when the title view cannot be found, so the text still survives
	 * recreation and stays available for the receivers' comparisons.
	 */
	final void setTrackTitle(String trackTitle) {
        statusText = trackTitle; 
	    if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);    
        }
	}

	static int resetTrackInfoScroll(Audio66146 audio) {
		audio.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Rebuilds the playlist from the resource arrays through Audio66146_PlaylistManager. A
	 * playlist built without addTracks, but with the same name, source, modes and owner, is placed
	 * in the manager's static slot. The EXPAND intent then carries the four array ids and asks for
	 * a save afterwards. The spinner starts at once, or waits for the menu, and the result arrives
	 * as PLAYLIST_EXPANDED or ERROR. If the builder returns null, the current list is simply shown
	 * again.
	 */
	final void expandPlaylist() {
        Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.action.EXPAND",
                null, this.getApplicationContext(), Audio66146_PlaylistManager.class);
        PlaylistExpander playlistExpander = new PlaylistExpander(this); 
        Playlist p = playlistExpander.setName(STORAGE_FOLDER + "/" + PLAYLIST_ID)   
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName())
                .build();
        if (p != null) {
            Audio66146_PlaylistManager.setPlaylist(p);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID",
                    TRACK_FILES_RES_ID);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID",
                    TRACK_TITLES_RES_ID);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                    TRACK_DESCRIPTIONS_RES_ID);        
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    TRACK_TYPES_RES_ID);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", S_PLAYLIST_FILE);
            intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListPosition(getListView());
        }
	}

	static TrackInfoTask clearTrackInfoTask(Audio66146 audio) {
		audio.trackInfoTask = null;
		return null;
	}

	/**
	 * Reads REPEAT_MODE from shared preferences, defaulting to OFF when the key is absent; valueOf
	 * throws if a stored name is not a RepeatMode constant. The fallbacks to the playlist, the
	 * service and OFF apply only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
        RepeatMode repeat = null;
        SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if (prefs != null) {
            String mode = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeat = RepeatMode.valueOf(mode);
        }
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = RepeatMode.OFF;
            }
        }
        return repeat;
    }

	/**
	 * Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
        PlaylistMode shuffle = null;
        SharedPreferences prefs = getSharedPreferences("fr.lornelio.musicinstrumentalmp3.AudioActivity", 0);
        if (prefs != null) {
            String mode = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            shuffle = PlaylistMode.valueOf(mode);
        }
        if (shuffle == null) {
            if (playlist != null) {
                shuffle = playlist.getPlaylistMode();
            } else if (audioService != null) {
                shuffle = audioService.getPlaylistMode();
            } else {
                shuffle = PlaylistMode.SEQUENTIAL;
            }
        }
        return shuffle;
    }

	/**
	 * Stores the first visible row and its pixel offset in the activity's private preferences,
	 * which restoreListPosition reads back. For example, row 7 scrolled 30 px up stores listIndex
	 * 7 and listTop -30. With a playlist, its player state and current index are stored as well.
	 */
	private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View itemView = getListView().getChildAt(0);
        int top = (itemView == null) ? 0 : itemView.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

	static void showCurrentTime(Audio66146 audio, String time) {
		audio.setCurrentTimeText(time);
	}

	/**
	 * Compares playlist identity through isSamePlaylist rather than object identity, so a reloaded
	 * copy of the same playlist still counts.
	 */
	final boolean isCurrentPlaylistPlaying() {

	    return audioService != null
	            && playlist != null
	            && playlist.isSamePlaylist(audioService.getPlaylist());   
	}

	/**
	 * Nothing happens until the time view has been found. After stopping, the label is made
	 * visible so it is not left in whatever state the ticker last set.
	 */
	static void stopTicker(Audio66146 audio) {
		if (audio.ticker != null && audio.timeCurrentView != null) {
			audio.ticker.stop();
			audio.timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * serviceConnection is used for the AudioService binds in onStart and playTrack, and
	 * playerConnection for the AudioCacheService bind. onStop unbinds both together.
	 */
	private ServiceConnection serviceConnection = new AudioServiceConnection146(this);
    private ServiceConnection playerConnection = new AudioCacheServiceConnection(this);

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE marks a device
	 * without a phone radio.
	 */
	private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

	/**
	 * Chooses share text in priority order. First comes the service's now-playing text, unless it
	 * is the no-track string, plus the uri for a remote item. Next is the description of the
	 * playlist's current item, and last listening_to with the app title. onCreateOptionsMenu gives
	 * the share provider the text current when the menu is built, whereas the share menu item
	 * builds it anew each time.
	 */
	private Intent createShareIntent() {
        String description = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 
                    && !trackTitle.equals(this.getString(R.string.no_track))) {
                description = this.getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isRemote()) {
                if (description.length() > 0) {
                    description += " ";   
                }
                description += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            description = buildTrackDescription(playlist.getCurrentItem());   
        }
        if (description.length() == 0) {
            description = this.getString(R.string.listening_to, ThemeUtils.getAppTitle(this, themeIndex));    
        }
        // create the send intent           
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
        return shareIntent;
    }

	/**
	 * Before the menu exists, the request is only recorded in refreshProgressPending and replayed
	 * by onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

	/**
	 * The seek bar is looked up again if onStop cleared the field; the time label is reset whether
	 * or not a seek bar was found.
	 */
	static void resetProgress(Audio66146 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTimeText("0:00");
	}

	/**
	 * Clearing the pending flag as well keeps a spinner requested before the menu existed from
	 * appearing later.
	 */
	final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);    
        }
        refreshProgressPending = false;
    }

	/**
	 * Looks the seek bar up on every call, since onStop nulls the field. When the service is on
	 * this playlist and has a track, it copies duration, position and total time, attaches a
	 * SeekBarChangeListener, syncs the play and pause buttons, and reschedules itself one second
	 * later while playing. A position or duration of -1 shows 0:00, and another playlist leaves
	 * the bar disabled.
	 */
	final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);    
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());    
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");        
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        final int IS_PLAYING_UPDATE_TIME_MILLIS = 1000;
                        // Removing the queued callback first keeps at most one refresh pending,
                        // even when broadcasts and the runnable both call this method.
                        seekBar.removeCallbacks(seekUpdateRunnable);
                        seekBar.postDelayed(seekUpdateRunnable, 
                                IS_PLAYING_UPDATE_TIME_MILLIS);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
                updatePlayPauseButtons(audioService.isPlaying()); 
            } else {
                seekBar.setEnabled(false);
            }    
        }
    }

	/**
	 * Places the current playlist in the manager's static slot and asks the manager to write
	 * S_PLAYLIST_FILE; completion comes back as PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
        Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.action.SAVE",
                null, this, Audio66146_PlaylistManager.class);
        intent.putExtra("fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", S_PLAYLIST_FILE);
        Audio66146_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

	static void startTicker(Audio66146 audio) {
		if (audio.ticker != null) {
			audio.ticker.start();
		}
	}

	/**
	 * Both modes are read from preferences, so the indicators show the persisted choice rather
	 * than fields of the playlist just loaded.
	 */
	static void refreshModeIndicators(Audio66146 audio) {
		audio.updateShuffleIndicator(audio.getPlaylistMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio66146 audio) {
		audio.playTrack(0);
	}

	static boolean clearPlaylistPending(Audio66146 audio) {
		audio.syncPending = false;
		return false;
	}

	static AudioCacheStore clearListAdapter(Audio66146 audio) {
		audio.playlistAdapter = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the transport buttons and both indicator boxes, all wired to this listener in
	 * onCreate; a null view or an unknown id does nothing.
	 */
	@Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
            case R.id.play:
            	// Play hands the activity's playlist to the service before the intent, so pressing
            	// play while another playlist is loaded switches to this one at its current index,
            	// or 0 without a playlist. PLAYER_TYPE 0 matches the value onStart binds with.
            	if (audioService != null) {
            		Intent intent;
            		audioService.setPlaylist(playlist);
            		audioService.refresh();
            		intent = new Intent(audioService.getPlayAction(), null, 
            				this, audioService.getClass());
            		intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.TRACK_INDEX", 
            				playlist != null ? playlist.getCurrentIndex() : 0);
            		intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
            		startService(intent);
            	}
            	break;
            case R.id.pause:
            	if (audioService != null) {
            		Intent intent = new Intent(audioService.getPauseAction(), 
            				null, this, audioService.getClass());
            		startService(intent);
            	}
            	break;
            case R.id.stop:
            	if (audioService != null) {
            		Intent intent = new Intent(audioService.getStopAction(),
            				null, this, audioService.getClass());
            		startService(intent);
            	}
            	break;
            // Previous and next go to the service only when it is playing this playlist; otherwise
            // they move the local current index and redraw the rows without starting playback.
            case R.id.prev:
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), 
                            null, this, audioService.getClass());
                    startService(intent);    
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }    
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 
                                Toast.LENGTH_LONG).show();
                    }    
                }
	        	break;
            case R.id.next:
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);    
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }    
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, 
                                Toast.LENGTH_LONG).show();
                    }    
                }
	        	break;
            // Toggles between the two shuffle modes based on the persisted value, and toasts the
            // new state.
            case R.id.indicator_shuffle_box:
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, 
                            this.getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, 
                            this.getString(R.string.audio_shuffle_is_off));
	            }
	        	break;
            // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a toast
            // at each step.
            case R.id.indicator_repeat_box:
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
	            case OFF:
	                setRepeatMode(RepeatMode.ONE_TRACK, 
	                        this.getString(R.string.repeating_current_song));
                    break;
	            case ONE_TRACK:
	                setRepeatMode(RepeatMode.ALL_TRACKS,
	                        this.getString(R.string.repeating_all_songs));
	                break;
	            case ALL_TRACKS:
	                setRepeatMode(RepeatMode.OFF, 
	                        this.getString(R.string.repeat_is_off));
	                break;
	            default:
                    break;
	        	}   
	        	break;
            default:
                break;
	        }
        }
	}

	/**
	 * Context actions are keyed by group id, while the item id holds the row the menu was opened
	 * on; adding listOffset turns it into a playlist index. onCreateContextMenu adds groups 1 to 4
	 * and 6, and groups 11 to 19 are also handled here. Unknown groups return the superclass
	 * result, and every matched group reports handled even when its guards skip the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // An item id of -1 carries no row, so it goes straight to the superclass.
        if (item.getItemId() != -1) {
            Intent intent;
            int position = item.getItemId() + listOffset;
            int type = RingtoneManager.TYPE_RINGTONE;
            switch (item.getGroupId()) {
            case 1: 
            	type = RingtoneManager.TYPE_RINGTONE;
            	// Each sound type runs only while its switch is on; the switch is checked again
            	// here, not just when the menu is built.
            	if (ringtoneEnabled) {
            		setTrackAsSound(position, type);    
            	}
            	break;
            case 2: 
            	type = RingtoneManager.TYPE_NOTIFICATION;
            	if (notificationSoundEnabled) {
            		setTrackAsSound(position, type);    
            	}
            	break;
            case 3: 
            	type = RingtoneManager.TYPE_ALARM;    
            	if (alarmSoundEnabled) {
            		setTrackAsSound(position, type);    
            	}
            	break;
            case 4:
                // Shares text for the chosen row rather than the playing track; an empty
                // description falls back to listening_to with the app title.
                if (shareEnabled) {
                    intent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {  
                            String description = buildTrackDescription(audioItem);
                            if (description.length() == 0) {
                                description = Audio66146.this.getString(
                                        R.string.listening_to, 
                                        ThemeUtils.getAppTitle(Audio66146.this, themeIndex));    
                            }
                            // create the send intent          
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                                    Toast.LENGTH_LONG).show();
                        }    
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Track info takes two steps: the item is remembered and the progress dialog is shown,
            // and onPrepareDialog for that dialog starts the matching fetch.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        pendingTrackInfoItem = audioItem;
                        this.showDialog(Audio66146.GETTING_TRACK_INFO_DIALOG);    
                    }    
                }
                break;
            // Groups 11 and 12 differ only in the autoplay flag, true for 11. It goes either as
            // the third download argument to the bound cache service or as the AUTOPLAY extra on a
            // DOWNLOAD intent. Live streams and items that are not downloadable are skipped.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);       
                        } else {
                            intent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", 
                                    audioItem.getUri());
                            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", true);
                            startService(intent);   
                        }     
                    }    
                }
                break;
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), 
                                    false, false);       
                        } else {
                            intent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", 
                                    audioItem.getUri());
                            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.AUTOPLAY", false);
                            startService(intent);   
                        }     
                    }    
                }
                break;
            // Cancelling needs the bound cache service; while it is unbound this action does
            // nothing.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            // Groups 14 and 15 both start the row through playTrack.
            case 14:
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            // Pause (16) and stop (17) act only when the row is the current track of the playlist
            // the service is playing; any other row is ignored.
            case 16:
                if (audioService != null && playlist != null) {
                    boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (currentTrack && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null, 
                                Audio66146.this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17:
                if (audioService != null && playlist != null) {
                    boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    if (currentTrack && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null, 
                                Audio66146.this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            // Rewinding clears the stored cache progress for the row's uri and, for the current
            // track, also seeks the service to 0. The list redraws only when something actually
            // changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean currentTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                    boolean progressChanged = false;
                    if (currentTrack && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                        }
                        progressChanged = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            progressChanged = true;
                        }
                    }
                    
                    if (progressChanged) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy, through the bound service when present or otherwise through
            // a DELETE intent that starts AudioCacheService.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(audioItem.getUri());       
                        } else {
                            intent = new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.FROM_URI", audioItem.getUri());
                            startService(intent);   
                        }     
                    }    
                }
                break;
            default: 
                return super.onContextItemSelected(item);
            }
            handled = true; 
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

	/**
	 * ListView state saved in onSaveInstanceState, read back in onRestoreInstanceState and applied
	 * once in onResume, after which it is cleared.
	 */
	private Parcelable listState;

	/**
	 * Inflates the layout and the controls stub, wires listeners and the action bar, and restores
	 * track-info and menu flags from the bundle. It then obtains the playlist: with the manager
	 * idle, expandable arrays trigger a LOAD request and otherwise the playlist is built
	 * synchronously and shown. If the manager is already running, only the refresh flags and the
	 * spinner are restored. Services are bound and receivers registered later, in onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub mControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (mControlsStub != null) {
		    mControlsStub.setLayoutResource(R.layout.music_controls);
		    // An inflated id of -1 keeps the id the controls layout gives its root instead of
		    // replacing it with the stub's id.
		    mControlsStub.setInflatedId(-1);
		    View mController = mControlsStub.inflate();
		    if (mController == null) {
		        mControlsStub.setVisibility(View.GONE);    
		    } else {
		        TextView trackTitleView = (TextView) 
		                mController.findViewById(R.id.track_title); 
		        if (trackTitleView != null) {
		            try {
		                // Forces a white track title; if parsing fails, the layout's own color
		                // stays.
		                trackTitleView.setTextColor(
		                        ColorParser.parseColor("#ffffff"));    
		            } catch (IllegalArgumentException e) {
		                // Do nothing
		            }
		        }
		    }
		}
		if (playButton == null) {
            playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleIndicatorBox = (View) this.findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }

        View repeatIndicatorBox = (View) this.findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }

		if (themeIndex == -1) {
			themeIndex = ThemeUtils.getThemeId(this);
		}
		ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			ThemeUtils.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ThemeUtils.updateActionBar(actionBar, themeIndex);
		}
		ListView listView = getListView();
		// Long-pressing a row now calls onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), PLAYLIST_BACKGROUND_IMAGE_RES_ID);
		}
		boolean trackInfoRequested = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch in progress counts as a track-info request even when the dialog flag was
			// saved as false.
			trackInfoRequested = pendingTrackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
	            setTrackTitle(statusText);    
	        }
			refreshProgressPending 
				= savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
        // syncPending always starts false here, so the restoreListPosition call in this method
        // never starts playback.
        syncPending = false;
        if (!Audio66146_PlaylistManager.isRunning(this)) {
        	playlistExpandable = Playlist.isExpandable(this, TRACK_TYPES_RES_ID, TRACK_FILES_RES_ID);
        	if (playlistExpandable) {
        		needRefreshAction = true;
        		// The max age of 86400000 ms is one day; it drops to 0 while track info is showing
        		// or being fetched.
        		long maxAge = 86400000L;
        		if (showingTrackInfo || trackInfoRequested) {
        		    maxAge = 0;
        		}
        		loadPlaylistWithMaxAge(maxAge);
        	} else {
        	    // Arrays that cannot be expanded are read synchronously into a playlist, which is
        	    // shown at once without any manager round trip.
        	    PlaylistExpander playlistExpander = new PlaylistExpander(Audio66146.this); 
        		playlist = playlistExpander.setName(STORAGE_FOLDER + "/" + PLAYLIST_ID)   
                .addTracks(this, TRACK_FILES_RES_ID, TRACK_TITLES_RES_ID, TRACK_DESCRIPTIONS_RES_ID, 
        	            TRACK_TYPES_RES_ID)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName())
                .build();
            	restoreListPosition(listView);
    	    }	         
        } else {
        	// After recreation the saved flags are kept; on a fresh start the refresh action
        	// follows whether the arrays are expandable.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, TRACK_TYPES_RES_ID, TRACK_FILES_RES_ID);
        		if (needRefreshAction != playlistExpandable) {
        			needRefreshAction = playlistExpandable;        
        		}
        	}
        	if (Audio66146_PlaylistManager.isExpanding(this)) {
            	showRefreshProgress();
            }
        }
        // The volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
		Analytics.init(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
	}

	/**
	 * Adds track info plus the enabled sound and share actions for a valid row. Item ids carry the
	 * raw row position, and onContextItemSelected adds listOffset again. An invalid index adds no
	 * items, and the ringtone entry also needs telephony.
	 */
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int position;
        AudioItem item;
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            item = playlist.getItem(position);
            if (item != null) {
            	menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);    
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);   
            }
        
	        if (ringtoneEnabled && hasTelephony()) {
	            menu.add(1, info.position, Menu.NONE, 
	                R.string.audio_context_menu_ringtone);
	        }
	        if (notificationSoundEnabled) {
	            menu.add(2, info.position, 
	                Menu.NONE, R.string.audio_context_menu_notification_sound); 
	        }
	        if (alarmSoundEnabled) {
	            menu.add(3, info.position, Menu.NONE, 
	                R.string.audio_context_menu_alarm_sound);    
	        }
	        if (shareEnabled) {
	            menu.add(4, info.position, Menu.NONE, 
	                R.string.audio_context_menu_share); 
	        }
    	}
    }

	/**
	 * Managed dialogs are created once per id here and then refilled by onPrepareDialog each time
	 * showDialog displays them.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialogHelper.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
		    LayoutInflater trackInfoFactory
		            = LayoutInflater.from(this);
		    // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
		    // fields and its scroll view.
		    trackInfoView = trackInfoFactory.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			    .setTitle(R.string.track_info_dialog_title)
			    .setView(trackInfoView)
			    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    // OK cancels any running fetch and clears the pending item but leaves
                    // showingTrackInfo set; cancelling the dialog clears that flag as well.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (trackInfoTask != null) {
                	       trackInfoTask.cancel(true);   
                	    }
                        pendingTrackInfoItem = null;   
                    }
                })
			    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                	public void onCancel(DialogInterface dialog) {
                	    if (trackInfoTask != null) {
                	        trackInfoTask.cancel(true);   
                	    }
                	    pendingTrackInfoItem = null;
                	    showingTrackInfo = false;
                	}
                })
			    .create();
		    break;
		case GETTING_TRACK_INFO_DIALOG:
		    // Cancelling the progress dialog stops the fetch and clears the pending item, so
		    // onSaveInstanceState no longer stores it and a recreated activity does not restart
		    // it.
		    ProgressDialog getTaskInfoDialog = new ProgressDialog(Audio66146.this);
            getTaskInfoDialog.setMessage(getString(R.string.getting_track_info));
            getTaskInfoDialog.setIndeterminate(true);
            getTaskInfoDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                    	public void onCancel(DialogInterface dialog) {
                    		if (trackInfoTask != null) {
                    			trackInfoTask.cancel(true);   
                    		}
                    		pendingTrackInfoItem = null;
                    	}
                    });
            dialog = getTaskInfoDialog;
		    break; 
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Merges the screen's own menu with the default menu that holds refresh. The share provider
	 * gets its intent now, the refresh item is kept only while needRefreshAction is set, and a
	 * spinner requested earlier starts at this point.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {	
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                // The provider records share targets in share_history.xml and gets the share
                // intent built at this moment.
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());       
                }
            }
        } else {
            menu.removeItem(R.id.share);    
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (refreshProgressPending) {
        		showRefreshProgress();
        	}
       
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info fetch and drops the service and background drawable references; unbinding
	 * and unregistering the receivers already happened in onStop.
	 */
	@Override
	protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
	    AudioService audioSvc = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;   
        }
	  
        pendingTrackInfoItem = null;
	    audioService = null;
	    

	    if (backgroundImage != null) {
	        backgroundImage.setImageDrawable(null);
	        backgroundImage.setBackgroundDrawable(null);
	        backgroundImage = null;	        
        }
	    
	}

	/**
	 * Tapping a row plays it; listOffset maps the row to a playlist index, and negative results
	 * are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items left unhandled here go on to ThemeUtils and then to the superclass. The shuffle items
	 * do not set handled, so those handlers also see them, and the repeat items count as handled
	 * only with a loaded playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				intent = new Intent(audioService.getStopAction(),
						null, Audio66146.this, audioService.getClass());
				startService(intent);
			}
            handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved first so the rebuilt list can return to it through
			// restoreListPosition.
			saveListState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
		case R.id.shuffle_mode_on:
		    setPlaylistMode(PlaylistMode.SHUFFLE, null);
		    break;
		case R.id.shuffle_mode_off:
		    setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
		case R.id.repeat_mode_off:
		    if (playlist != null) {
		        setRepeatMode(RepeatMode.OFF, null);
		        handled = true;
		    }
		    break;
		case R.id.repeat_mode_single:
		    if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
		case R.id.repeat_mode_all:
		    if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
		case R.id.goto_current_track:
		    if (playlist != null) {
		        AudioService service = audioService;
		    }
		    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		    handled = true;
            break;
		default:
			break;
		}
		return handled || ThemeUtils.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * The list position is saved on every pause so a later restoreListPosition can find it.
	 */
	@Override
	protected void onPause() {
        ActivityTracker.onPause(this);
		super.onPause();
        saveListState();
		retainingConfig = false;
	}

	/**
	 * For the info dialog, fills each metadata row from the trackInfo fields, hiding heading, line
	 * and text together when a value is empty, then restores the scroll. For the progress dialog,
	 * starts the fetch that matches the pending item; with no pending item an error runnable is
	 * posted instead.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
		    if (showingTrackInfo) {
		        if (trackInfoView != null) {
		            TextView titleTextView 
		                = (TextView) trackInfoView.findViewById(R.id.title_text);
		            if (titleTextView != null) {
		                if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
		                    titleTextView.setText(getString(R.string.track_has_no_title));
		                } else {
		                    titleTextView.setText(trackInfoTitle); 
		                }
                    }
		            
		            View artistHeadingView = (View)
		                trackInfoView.findViewById(R.id.artist_heading);
		            View artistLineView = (View)
		                trackInfoView.findViewById(R.id.artist_line);
		            TextView artistTextView
		                = (TextView) trackInfoView.findViewById(R.id.artist_text);
		            if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
		                if (artistHeadingView != null) { 
		                    artistHeadingView.setVisibility(View.GONE);
		                }
		                if (artistLineView != null) {
		                    artistLineView.setVisibility(View.GONE);
                        }
		                if (artistTextView != null) {
		                    artistTextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (artistHeadingView != null) { 
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistTextView != null) {
                            artistTextView.setText(trackInfoArtist); 
                            artistTextView.setVisibility(View.VISIBLE);
                        }
                    }
		            
		            View albumHeadingView = (View)
		                trackInfoView.findViewById(R.id.album_heading);
		            View albumLineView = (View)
		                trackInfoView.findViewById(R.id.album_line);
                    TextView albumTextView
                        = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                        if (albumHeadingView != null) { 
                            albumHeadingView.setVisibility(View.GONE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.GONE);
                        }    
                        if (albumTextView != null) {
                            albumTextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (albumHeadingView != null) { 
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumTextView != null) {
                            albumTextView.setText(trackInfoAlbum); 
                            albumTextView.setVisibility(View.VISIBLE);
                        }    
                    }
                        
                    View yearHeadingView = (View)
                        trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = (View)
                        trackInfoView.findViewById(R.id.year_line);
                    TextView yearTextView
                        = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                        if (yearHeadingView != null) { 
                            yearHeadingView.setVisibility(View.GONE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.GONE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (yearHeadingView != null) { 
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearTextView != null) {
                            yearTextView.setText(trackInfoYear); 
                            yearTextView.setVisibility(View.VISIBLE);
                        }
                    }   
                    
                    View shoutcastHeadingView = (View)
                        trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = (View)
                        trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastTextView
                        = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                        if (shoutcastHeadingView != null) { 
                            shoutcastHeadingView.setVisibility(View.GONE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.GONE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (shoutcastHeadingView != null) { 
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastTextView != null) {
                            shoutcastTextView.setText(trackInfoShoutcast); 
                            shoutcastTextView.setVisibility(View.VISIBLE);
                        }
                    }    
                    
                    View descriptionHeadingView = (View)
                        trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = (View)
                        trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionTextView
                        = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                        if (descriptionHeadingView != null) { 
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setVisibility(View.GONE);
                        }
                    } else {
                        if (descriptionHeadingView != null) { 
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionTextView != null) {
                            descriptionTextView.setText(trackInfoDescription); 
                            descriptionTextView.setVisibility(View.VISIBLE);
                            final ScrollView trackInfoScrollView
                                = (ScrollView) trackInfoView.findViewById(R.id.scrollview);   
                            if (trackInfoScrollView != null) {
                                // The scroll is posted because the scroll view has not yet been
                                // laid out with its new text while the dialog is being prepared.
                                trackInfoScrollView.post(new Runnable() {
                                    public void run() {
                                        if (trackInfoScrollView != null) {
                                            trackInfoScrollView.scrollTo(
                                                    0, trackInfoScrollY);    
                                        }
                                    }
                                }); 
                            }    
                        }
                    }       
                }
		    }
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
		    // Live streams use StreamInfoTask, assets use MetadataLoader on an asset file
		    // descriptor, and anything else uses NetworkInfoTask on the uri.
		    AudioItem item = pendingTrackInfoItem;
		    if (item != null) {
		        // Live streams report through a LiveStreamInfoResult; every other item reports
		        // through a TrackInfoLoadedCallback.
		        if (item.getTrackType().isLiveStream()) {
		            pendingTrackInfoItem = item;
		            LiveStreamInfoResult result = new LiveStreamInfoResult(this, item);
		            trackInfoTask = new StreamInfoTask(result);
		            ((StreamInfoTask) trackInfoTask).execute(item.getUri());
		        } else {
		            pendingTrackInfoItem = item;
		            TrackInfoLoadedCallback result = new TrackInfoLoadedCallback(this, item);
		            // Asset uris are relative to the playlist folder; for example, folder f and
		            // uri t.mp3 open asset f/t.mp3. If the file cannot be opened,
		            // TrackInfoReadyRunnable is posted instead of a task.
		            if (item.isAsset()) {
                        trackInfoTask = new MetadataLoader(result);
                        try {
                            String filePath = item.getUri();
							String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if (audioFolder != null && !"".equals(audioFolder)) {
								filePath = audioFolder + "/" + filePath;
                            }
                            ((MetadataLoader) trackInfoTask).execute(getAssets().openFd(filePath));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoReadyRunnable(this, item)); 
                            }    
                        }
                    } else {
                        trackInfoTask = new NetworkInfoTask(result);
                        ((NetworkInfoTask) trackInfoTask).execute(item.getUri());    
                    }    
		        }
		    } else {
		        // No pending item, for example after a cancel, reports an error through
		        // TrackInfoErrorRunnable4 on the handler.
		        if (handler != null) {
		            handler.post(new TrackInfoErrorRunnable4(this));
		        }	        
		    }
		}
		
	}

	/**
	 * Each time the menu is shown, checks the submenu items that match the persisted shuffle and
	 * repeat modes; an unexpected repeat mode checks the off item.
	 */
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int itemMode;
        MenuItem shuffle = (MenuItem) menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu shuffleItems = shuffle.getSubMenu();
            if (shuffleItems != null) {
                PlaylistMode shuffleMode = getPlaylistMode();
                itemMode = R.id.shuffle_mode_on;
                if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                    itemMode = R.id.shuffle_mode_off;  
                }
                MenuItem item = shuffleItems.findItem(itemMode);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        MenuItem repeatMode = (MenuItem) menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatItems = repeatMode.getSubMenu();
            if (repeatItems != null) {
                RepeatMode repeatEnabled = getRepeatMode();
                switch (repeatEnabled) {
	            case OFF:
	                itemMode = R.id.repeat_mode_off;
	                break;
	            case ONE_TRACK:
	                itemMode = R.id.repeat_mode_single;
	                break;
	            case ALL_TRACKS:
	                itemMode = R.id.repeat_mode_all;
	                break;
	            default:
                    itemMode = R.id.repeat_mode_off;
                    break;
	            }
                MenuItem item = repeatItems.findItem(itemMode);
                if (item != null) {
                    item.setChecked(true);
                } 
            }
        }
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

	/**
	 * Applies only to expandable playlists. If the manager last expanded, expansion runs again,
	 * and if it last saved, the file is reloaded with a one-day max age. Other statuses do
	 * nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
		    ActivityTracker.onRestart();
		    PlaylistStatus status = Audio66146_PlaylistManager.getStatus(this);
		    if (status == PlaylistStatus.EXPANDED) {
	            expandPlaylist();
		    } else if (status == PlaylistStatus.SAVED) {
	            long maxAge = 86400000L;
	            loadPlaylistWithMaxAge(maxAge);
		    }
		}
	}

	@Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");   
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
        ActivityTracker.onResume(this);
    }
	
	@Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

	/**
	 * Every key written here is read back in onCreate or onRestoreInstanceState. The scroll offset
	 * is written only while the info dialog is showing, so onCreate otherwise falls back to 0.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);    
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScrollView = (View)
                trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScrollView != null) {
                trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);  
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

	/**
	 * Built on the thread that constructs the activity, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();
	private int lastRotation = -1;

	/**
	 * Binds both services once per start and registers the three receivers, each only if not
	 * already present. It then refreshes the seek bar from any service state already known. onStop
	 * undoes each of these steps.
	 */
	@Override
	protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ThemeUtils.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
	        bindRequested = true;
	        Intent intent = new Intent("fr.lornelio.musicinstrumentalmp3.audio.action.START", null, this, 
	                AudioService.class);
	        intent.putExtra("fr.lornelio.musicinstrumentalmp3.extra.PLAYER_TYPE", 0);
	        // BIND_AUTO_CREATE creates the service if needed; the cache service binds in the same
	        // step and shares the same guard flags.
	        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	        bindService(new Intent("fr.lornelio.musicinstrumentalmp3.AudioCache.action.START", null, this,
	                AudioCacheService.class), playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
	            IntentFilter filter = new IntentFilter("fr.lornelio.musicinstrumentalmp3.broadcast.STATE_CHANGED");
	            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.NOW_PLAYING_TEXT_CHANGED");
	            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.POSITION_CHANGED");
	            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.TRACK_CHANGED");
	            filter.addAction("fr.lornelio.musicinstrumentalmp3.broadcast.ERROR");
	            filter.addCategory(Intent.CATEGORY_DEFAULT);
		    audioServiceReceiver = new Audio66146$AudioServiceReceiver(this);
	            if (audioServiceReceiver != null) {
	                registerReceiver(audioServiceReceiver, filter);      
	            }
		}
		if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "fr.lornelio.musicinstrumentalmp3.SetRingtoneService.RINGTONE_SET");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio66146$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);      
            }
		}
		if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("fr.lornelio.musicinstrumentalmp3.Audio66146.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio66146$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);      
            }
        }
		updateSeekBar();
    }

	/**
	 * Saves an expandable playlist unless the manager is busy. It then unbinds both services,
	 * unregisters every receiver and drops the cached views and the seek bar callback, so nothing
	 * updates the stopped screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable) {
			if (!Audio66146_PlaylistManager.isBusy(this)) {
                savePlaylist();	                	        
            }    
		}
		if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;   
        }	            
		if (serviceBound || bindRequested) {
            unbindService(serviceConnection);
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;	        
        }  
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;     
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        // The queued one-second refresh is removed before the seek bar reference is dropped; the
        // next updateSeekBar looks the bar up again.
        if (seekBar != null) {
            seekBar.removeCallbacks(seekUpdateRunnable);
        }
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
	}

	/**
	 * Posted by updateSeekBar, which reschedules it while the service keeps playing, giving a
	 * one-second refresh loop that stops once playback stops.
	 */
	Runnable seekUpdateRunnable = new Runnable() {
        public void run() {
            updateSeekBar();
        }
    };
	/**
	 * Drives TimeBlinkCallback; the service receiver starts it on Paused and stops it on
	 * Preparing, Playing and Stopped.
	 */
	Ticker ticker = new Ticker(new TimeBlinkCallback(this));

	@Override
	protected void onUserLeaveHint() {
	    AudioService service = audioService;
	}

}
