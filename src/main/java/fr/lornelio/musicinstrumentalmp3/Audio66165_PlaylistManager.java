package fr.lornelio.musicinstrumentalmp3;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Sous-système de chargement, de décompression et de sauvegarde des listes de lecture, chargées
 * initialement depuis un fichier de sauvegarde.
 */

public class Audio66165_PlaylistManager extends IntentService {
    //<editor-fold desc="Variables">

    public static final String ACTION_CANCEL = "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.action.CANCEL";
    /**
     * Each action, broadcast and the preferences name embed this class's own name, so requests and
     * notifications for this manager are kept apart.
     */
    public static final String ACTION_EXPAND = "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.action.EXPAND";
    public static final String ACTION_LOAD = "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.action.SAVE";
    public static final String BROADCAST_PLAYLIST_ERROR = "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * The extra keys carry no class-specific part; only the actions, the broadcasts and the
     * preferences name do.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "fr.lornelio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Status is stored under this class's own preferences file, so the static readers below only
     * see this manager's status.
     */
    public static final String PREFS_NAME = "fr.lornelio.musicinstrumentalmp3.Audio66165.PlaylistManager";
    public static final String PREFS_STATUS = "STATUS";

    /**
     * Dernière liste de lecture chargée ou développée avec succès par le gestionnaire de listes.
     */
    private static Playlist currentPlaylist;

    //Constructeur utilisé pour la décompression des listes de lecture
    private volatile PlaylistExpander playlistExpander;
    //Dernier statut du gestionnaire de listes de lecture
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    //Variable volatile utilisée pour lire si une demande d'annulation de tâche a été reçue
    private volatile boolean cancelRequested;
    //Stockage utilisé pour le chargement et la sauvegarde des listes de lecture
    private volatile PlaylistStore playlistStore;
    //</editor-fold>

    //<editor-fold desc="MÉTHODES GLOBALES">
    /**
     * La dernière liste de lecture chargée ou développée avec succès.
     * @return liste de lecture actuelle
     */
    static Playlist getPlaylist() {
        // The field is static, so the list outlives any single service instance and is shared by
        // all callers in the process.
        return currentPlaylist;
    }

    /**
     * Définit la liste de lecture courante.
     * @param playlist nouvelle liste de lecture courante
     */
    static void setPlaylist(final Playlist playlist) {
        // ACTION_EXPAND only reads this field, so a compact list must be placed here before that
        // intent is sent.
        currentPlaylist = playlist;
    }
    //</editor-fold>

    //<editor-fold desc="MÉTHODES PRIVÉES">
    /**
     * Charge la liste de lecture spécifiée.
     * @param filename fichier de la liste de lecture sauvegardée
     * @param maxAge temps pendant lequel la liste de lecture est considérée fraîche en millisecondes
     * @return une liste de lecture non nulle si le chargement a réussi
     */
    private Playlist loadPlaylist(final String filename, final long maxAge) {
        // Returns null for a missing file, an I/O error, a stale list, or a cancelled or failed
        // load. A cancelled or failed load that throws nothing leaves the status as the caller set
        // it.
        Playlist playlist = null;
        playlistStore = new PlaylistStore();

        if(playlistStore != null) {
            try {
                // The clock is read before loading, so the time spent reading the file does not
                // count toward the list's age.
                final long nowTimestamp = System.currentTimeMillis();
                playlistStore.load(this, filename);

                if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Example: a maxAge of 86,400,000 and a list saved 90,000,000 ms ago gives
                    // STALE and a null result. A maxAge of 0 or less turns the check off. A
                    // negative age, where the save time is later than now, is treated as stale.
                    final long playlistAge = nowTimestamp - playlistStore.timestamp;

                    //Vérifie que l'âge de la liste de lecture est inférieur à l'âge maximal autorisé
                    if(maxAge <= 0L || (playlistAge >= 0L && playlistAge <= maxAge)) {
                        playlist = playlistStore.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                    else //La liste de lecture est trop ancienne
                        updateStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException fnfe) {
                // FileNotFoundException is a subclass of IOException, so it must be caught first
                // to be reported as NOT_FOUND rather than ERROR_LOADING.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch(IOException ioe) {
                ioe.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Sauvegarde dans un fichier la liste de lecture spécifiée en premier paramètre.
     * @param playlist liste de lecture à sauvegarder
     * @param filename nom du fichier de sauvegarde requis
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist, or a null or empty filename, skips the save and goes straight to
        // ERROR_SAVING and an error broadcast.
        if(playlist != null && filename != null && !"".equals(filename)) {
            updateStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistStore(playlist);

            if(playlistStore == null)
                return;

            try {
                playlistStore.save(this, filename);

                updateStatus(PlaylistStatus.SAVED);

                //Notifie le client que la liste de lecture a été sauvegardée
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);

                sendBroadcast(intent);
                // Returning here means the error status and broadcast below run only when the save
                // threw or the arguments were rejected.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        updateStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Enregistre le statut du gestionnaire de listes de lecture dans les préférences
     * partagées.
     * @param status statut requis
     */
    private void updateStatus(final PlaylistStatus status) {
        // The field is set before the status is persisted, so broadcastError, which reads this
        // field, reports the same value.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);

        if(prefs != null) {
            SharedPreferences.Editor edits = prefs.edit();

            if(edits != null) {
                edits.putString(PREFS_STATUS, status.name());
                // commit() writes synchronously, so a getStatus call made after this returns sees
                // the new value.
                edits.commit();
            }
        }
    }

    /**
     * Notifie l'activité qu'une erreur de chargement, de décompression ou de sauvegarde s'est
     * produite.
     * @param filename nom du fichier en erreur
     * @param playlistId identifiant de la liste de lecture en erreur
     */
    private void broadcastError(final String filename, final String playlistId) {
        // Callers must call updateStatus first, because the broadcast sends the field's current
        // status as EXTRA_STATUS.
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name()); //Dernier statut connu

        // The filename and the playlist id are optional. When either is null it is left out of the
        // extras.
        if(filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);

        if(playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);

        sendBroadcast(intent);
    }
    //</editor-fold>

    //<editor-fold desc="ACCESSEURS STATIQUES">
    /**
     * Accesseur de statut de décompression de liste de lecture du gestionnaire de listes de
     * lecture.
     * @return faux si la décompression de liste de lecture est terminée
     */
    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Accesseur de statut de chargement ou de décompression de liste de lecture du gestionnaire de
     * listes de lecture.
     * @return faux si le chargement ou la décompression de liste de lecture est terminé
     */
    static boolean isBusy(final ContextWrapper context) {
        // This reads the persisted value, so it reflects the last status written, whether or not a
        // service instance is running.
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Accesseur de statut de sauvegarde ou de décompression de liste de lecture du gestionnaire de
     * listes de lecture.
     * @return faux si la sauvegarde ou la décompression de liste de lecture est terminé
     */
    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Lit le statut du gestionnaire de listes de lecture enregistré dans les préférences
     * partagées.
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        // Falls back to UNKNOWN when no status has ever been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);

        if(prefs != null && prefs.contains(PREFS_STATUS)) {
            final String name = prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
            // Stored values are enum names written by updateStatus. Renaming a PlaylistStatus
            // constant makes valueOf throw on a value persisted earlier.
            status = PlaylistStatus.valueOf(name);
        }
        return status;
    }
    //</editor-fold>

    //<editor-fold desc="SERVICE">
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the storage task is not cancelled, so a save in progress is
        // not interrupted. The expansion builder is cancelled whatever the status.
        if(status != PlaylistStatus.SAVING && playlistStore != null &&
                (playlistStore.isRunning() || playlistStore.isPending()))
            playlistStore.state = TaskState.CANCELLED;

        if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
            playlistExpander.cancel();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // This runs on the worker thread, one intent at a time in arrival order. A cancel intent
        // reaches onStartCommand on the main thread before it is queued here.
        if(intent != null) {
            final String action = intent.getAction();

            if(ACTION_LOAD.equals(action)) { //Chargement de la liste de lecture
                updateStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 3,600,000 ms per hour × 24 = 86,400,000 ms, which is
                // one day.
                final long maxAge =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 3600000L * 24L);

                //Ne charge pas les listes de lecture en repartant d'un fichier non spécifié
                if(filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is tested before the result, so a cancelled load reports
                    // CANCELLED_LOADING even when a list was returned.
                    if(cancelRequested || (playlistStore != null && playlistStore.isCancelled()) ||
                            (playlistExpander != null && playlistExpander.isCancelled())) {
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if(playlist != null) {
                        if(playlist != null) { //La liste de lecture est chargée
                            //Notifie le client du succès du chargement
                            Intent newIntent = new Intent();
                            // currentPlaylist is replaced before the broadcast is sent, so a
                            // receiver calling getPlaylist gets the loaded list.
                            newIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            newIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            //Conserve la liste de lecture en mémoire
                            currentPlaylist = playlist;
                            newIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(newIntent);
                        }
                    } else { //Erreur irrécupérable : le chargement a échoué
                        //Notifie le client que le chargement a échoué
                        Intent newIntent = new Intent();
                        newIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        newIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status is NOT_FOUND, STALE or ERROR_LOADING, or still LOADING when
                        // the storage failed without throwing.
                        newIntent.putExtra(EXTRA_STATUS, status.name()); //Dernier statut connu
                        newIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(newIntent);
                    }
                }
                else { //Fichier de la liste de lecture non spécifié
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if(ACTION_EXPAND.equals(action)) {
                //Décompression de la liste de lecture
                updateStatus(PlaylistStatus.EXPANDING);

                // Expansion only uses the list already in memory, which comes from a load or from
                // setPlaylist.
                Playlist playlist = currentPlaylist;

                if(playlist != null) {
                    String playlistId = playlist.getName();

                    //Récupère les identifiants d'accès aux tableaux de chaînes de paramètres qui
                    //contiennent les caractéristiques de la liste de lecture
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding =
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // An empty filename turns off the save after expansion. A null filename does
                    // not, so savePlaylist then reports ERROR_SAVING after the EXPANDED broadcast.
                    if("".equals(filename))
                        saveAfterExpanding = false;

                    //La liste de lecture développée
                    Playlist newPlaylist = null;

                    // This check only sees a cancel received before expansion starts. A cancel
                    // that arrives during expansion is caught by the builder's isCancelled check
                    // below.
                    if(cancelRequested) {
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getName());
                        return;
                    }
                    else if(playlist != null) {
                        Resources res = getResources();

                        if(res != null) {
                            playlistExpander =
                                    new PlaylistExpander(this);

                            if(playlistExpander != null) {
                                // All four resource ids must be supplied, because the default 0
                                // names no resource.
                                final String[] files = res.getStringArray(filesResId);
                                final String[] titles = res.getStringArray(titlesResId);
                                final String[] descriptions = res.getStringArray(descriptionsResId);
                                final String[] trackTypes = res.getStringArray(trackTypesResId);

                                //Décompresse la liste de lecture
                                newPlaylist = playlistExpander.setTracks(playlist.getTracks())
                                        .setName(playlist.getName())
                                        .setOwner(playlist.getOwner())
                                        .setSource(playlist.getSource())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // On failure or cancellation, currentPlaylist keeps the unexpanded list.
                    if(playlistExpander == null || !playlistExpander.isCancelled()) {
                        if(newPlaylist != null) {
                            // EXPANDED is written before the optional save, which then moves the
                            // status to SAVING, and then to SAVED or ERROR_SAVING.
                            updateStatus(PlaylistStatus.EXPANDED);

                            if(newPlaylist != null) { //La liste de lecture est développée
                                //Notifie le client du succès de la décompression
                                Intent newIntent = new Intent();
                                newIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                newIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                //Conserve la liste de lecture en mémoire
                                currentPlaylist = newPlaylist;
                                newIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getName());
                                sendBroadcast(newIntent);
                            }
                            if(saveAfterExpanding) { //Enregistre la liste de lecture développée
                                savePlaylist(newPlaylist, filename);
                            }
                        }
                        else { //Erreur irrécupérable : la décompression a échoué
                            updateStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                    else { //La décompression a été interrompue
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else { //Aucune liste de lecture à décompresser
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if(ACTION_SAVE.equals(action)) { //Sauvegarde de la liste de lecture
                // This saves whatever currentPlaylist holds. With no list in memory, the result is
                // ERROR_SAVING.
                updateStatus(PlaylistStatus.SAVING);

                //Récupère le nom du fichier de sauvegarde
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if(ACTION_CANCEL.equals(action)) {
                //L'annulation est traitée dans onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if(intent != null) {
            String action = intent.getAction();

            if(ACTION_CANCEL.equals(action)) {
                // This runs on the main thread while onHandleIntent may be busy, so the flag and
                // the task states change at once instead of waiting in the intent queue.
                cancelRequested = true;
                if(playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if(playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed to super, so it is also queued and later reaches the
        // empty branch in onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
    //</editor-fold>

    public Audio66165_PlaylistManager() {
        // The name given to super names the worker thread that runs onHandleIntent.
        super("Audio66165_PlaylistManager");
    }
}
