package fr.lornelio.musicinstrumentalmp3;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Chargement, remplissage et sauvegarde en tâche de fond des fichiers liste,
 * avec diffusion des résultats par broadcast
 */
public class Audio66208_PlaylistManager extends IntentService {
    // status de la tâche de gestion de la liste
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // tâche de remplissage de la liste en cours
    private volatile PlaylistExpander expander;
    // fichier de la liste en cours de chargement ou sauvegarde
    private volatile PlaylistStore playlistCache;
    // un message d'annulation a été envoyé au service
    private volatile boolean cancelled;
    // la liste en cours d'utilisation, utilisée pour être modifiée
    private static Playlist currentPlaylist;

    /**
     * Constructeur
     */
    public Audio66208_PlaylistManager() {
        // The name given to IntentService is used for its worker thread.
        super("Audio66208_PlaylistManager");
    }

    /**
     * Retourne la liste en cours
     *
     * @return Playlist La liste en cours
     */
    static Playlist getCurrentPlaylist() {
        // Static, so the list is shared within the process by every service instance and caller,
        // and it outlives the service being stopped.
        return currentPlaylist;
    }

    /**
     * Définit la liste en cours chargée en mémoire
     *
     * @param loadedPlaylist Playlist La liste en cours
     */
    static void setCurrentPlaylist(final Playlist loadedPlaylist) {
        Audio66208_PlaylistManager.currentPlaylist = loadedPlaylist;
    }

    /**
     * Retourne le status de la tâche passé au service
     *
     * @param context le contexte appelant
     * @return PlaylistStatus le status enregistré, UNKNOWN par défaut
     */
    static PlaylistStatus getStatus(final ContextWrapper context) {
        PlaylistStatus managerStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences preferences = context.getSharedPreferences("fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            if (preferences.contains("STATUS")) {
                // The stored text must match an enum constant name. If a PlaylistStatus constant
                // is renamed, valueOf throws IllegalArgumentException on a status saved under the
                // old name.
                managerStatus = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return managerStatus;
    }

    /**
     * Retourne true si une tâche de remplissage d'une autre liste est déjà en cours
     *
     * @param context le contexte appelant
     * @return boolean true si la tâche est en cours d'exécution
     */
    static boolean isExpanding(final ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Retourne true si une tâche de chargement d'une autre liste ou de remplissage est déjà en cours
     *
     * @param context le contexte appelant
     * @return boolean true si la tâche est en cours d'exécution
     */
    static boolean isLoading(final ContextWrapper context) {
        final PlaylistStatus listStatus = getStatus(context);
        // EXPANDING counts as loading because an expansion works on the loaded list.
        return (listStatus == PlaylistStatus.LOADING) || (listStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Retourne true si une tâche de sauvegarde d'une autre liste ou une tâche avec
     * sauvegarde automatique de la liste à la fin de la tâche de remplissage est déjà en cours
     *
     * @param context le contexte appelant
     * @return boolean true si la tâche est en cours d'exécution
     */
    static boolean isSaving(final ContextWrapper context) {
        final PlaylistStatus listStatus = getStatus(context);
        // EXPANDING counts as saving because an expansion may end with an automatic save.
        return (listStatus == PlaylistStatus.SAVING) || (listStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Appelé quand le service est initialisé
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Appelé quand le service est détruit
     */
    @Override
    public void onDestroy() {
        /*
         * Annulation du chargement en cours, sauf pendant une sauvegarde,
         * et annulation du remplissage en cours
         */
        // annule le chargement de la liste en cours
        if (status != PlaylistStatus.SAVING) {
            if (playlistCache != null) {
                if (playlistCache.isPending() || playlistCache.isRunning()) {
                    playlistCache.state = TaskState.CANCELLED;
                }
            }
        }
        // annule le remplissage de la liste
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        // détruit complètement le service
        super.onDestroy();
    }

    /**
     * Gère le service
     *
     * @param intent Intent l'intention à traiter
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            /*
             * Chargement de la liste par le playlist manager
             * intent :
             *   action : fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.action.LOAD
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME (String) le nom du fichier liste à charger
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS (long) (facultatif) l'âge maximum du fichier en millisecondes (par défaut 24h)
             * notification (PLAYLIST_LOADED) si liste chargée et prête à jouer :
             *   action : fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.broadcast.PLAYLIST_LOADED
             *   categorie : android.intent.category.DEFAULT
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME (String) le nom du fichier chargé
             * notification (PLAYLIST_NOT_LOADED) si liste inchargée :
             *   action : fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED
             *   categorie : android.intent.category.DEFAULT
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.STATUS : (String) la raison de l'absence de chargement : PlaylistStatus
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME (String) le nom du fichier à charger
             * notification (ERROR) sur erreur ou annulation du chargement :
             *   action : fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.broadcast.ERROR
             *   categorie : android.intent.category.DEFAULT
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.STATUS : (String) la raison de l'erreur : PlaylistStatus
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME : (String) (facultatif) le nom du fichier liste
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID : (String) (facultatif) l'identifiant de la liste
             */
            if ("fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the maximum age defaults to one day
                // (DateUtils.DAY_IN_MILLIS).
                final long maxAge = intent.getLongExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
                // vérifie la validité du nom du fichier liste
                if ((filename != null) && !"".equals(filename)) {
                    // charge la liste
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // état d'annulation
                    if (cancelled
                            || ((playlistCache != null)
                            && playlistCache.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        // erreur de chargement
                        if (playlist == null) {
                            final Intent notLoaded = new Intent();
                            notLoaded.setAction("fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            // status here is the one left by loadPlaylist: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING after a failed read.
                            notLoaded.putExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.STATUS", status.name());
                            notLoaded.putExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(notLoaded);
                        } else {
                            // chargement terminé
                            if (playlist != null) {
                                final Intent loaded = new Intent();
                                loaded.setAction("fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // currentPlaylist is replaced only on a successful load, and the
                                // status stays FRESH.
                                currentPlaylist = playlist;
                                loaded.putExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(loaded);
                            }
                        }
                    }
                } else {
                    // The error broadcast may carry a null filename, in which case the FILENAME
                    // extra is omitted.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            /*
             * Remplissage de la liste par le playlist manager
             * intent :
             *   action : fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.action.EXPAND
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID (int) l'identifiant ressource des noms des fichiers
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID (int) l'identifiant ressource des titres des pistes
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID (int) l'identifiant ressource des descriptions des pistes
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID (int) l'identifiant ressource des types des pistes
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME (String) (facultatif) le nom du fichier dans lequel enregistrer la liste résultante
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING (boolean) (facultatif) demande d'enregistrement de la liste résultante
             * notification (PLAYLIST_EXPANDED) si liste remplie et prête à jouer :
             *   action : fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.broadcast.PLAYLIST_EXPANDED
             *   categorie : android.intent.category.DEFAULT
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID (String) l'identifiant de la liste remplie
             * notification (ERROR) sur erreur ou annulation du remplissage ou de l'enregistrement :
             *   action : fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.broadcast.ERROR
             *   categorie : android.intent.category.DEFAULT
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.STATUS : (String) la raison de l'erreur : PlaylistStatus
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME : (String) (facultatif) le nom du fichier liste
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID : (String) (facultatif) l'identifiant de la liste
             */
            } else if ("fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // This reads the static field once so that the rest of the expansion works on one
                // playlist, even if setCurrentPlaylist is called meanwhile.
                final Playlist loadedPlaylist = currentPlaylist;
                if (loadedPlaylist != null) {
                    // mémorise l'identifiant de la liste
                    final String id = loadedPlaylist.getId();
                    boolean doSave = false;
                    // valeures du service
                    final int filesResId = intent.getIntExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILES_RES_ID", 0);
                    final int titlesResId = intent.getIntExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.TITLES_RES_ID", 0);
                    final int descriptionsResId = intent.getIntExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    final int trackTypesResId = intent.getIntExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    final String filename = intent.getStringExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME");
                    // An empty name disables saving. A null name still reads the flag, and
                    // savePlaylist then rejects it and broadcasts ERROR_SAVING.
                    if (!"".equals(filename)) {
                        doSave = intent.getBooleanExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // remplit la liste
                    Playlist playlist = null;
                    final boolean cancelledBeforeExpanding = cancelled;
                    if (cancelledBeforeExpanding) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, loadedPlaylist.getId());
                    } else {
                        if (loadedPlaylist != null) {
                            // accès aux ressources des objets
                            final Resources resources = getResources();
                            if (resources != null) {
                                expander = new PlaylistExpander(loadedPlaylist.getId(), loadedPlaylist.getName());
                                if (expander != null) {
                                    // lecture des ressources des objets
                                    final String[] audioFiles = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    // charge les ressources dans la liste
                                    playlist = expander.withTracks(loadedPlaylist.getTracks())
                                            .withType(loadedPlaylist.getType())
                                            .withDescription(loadedPlaylist.getDescription())
                                            .withCreationTime(loadedPlaylist.getCreationTime())
                                            .addTracks(audioFiles, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // état d'annulation
                    if (cancelledBeforeExpanding) {
                        // l'annulation a déjà été notifiée
                    } else if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else {
                        // une erreur a eu lieu
                        if (playlist == null) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, id);
                        } else {
                            // le remplissage a réussi
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                final Intent expanded = new Intent();
                                expanded.setAction("fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                expanded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is replaced, and PLAYLIST_EXPANDED is sent,
                                // before the optional save. Receivers therefore get the expansion
                                // result before any save result.
                                currentPlaylist = playlist;
                                expanded.putExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(expanded);
                            }
                            /*
                             * Enregistrement automatique dans le fichier dont
                             * le nom fait partie de l'intention
                             */
                            if (doSave) {
                                // savePlaylist moves the status to SAVING, then to SAVED or
                                // ERROR_SAVING, which replaces EXPANDED. While it writes, status
                                // is SAVING, so onDestroy leaves the write running.
                                savePlaylist(playlist, filename);
                            }
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            /*
             * Enregistrement de la liste par le playlist manager
             * intent :
             *   action : fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.action.SAVE
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME (String) le nom du fichier à enregistrer
             * notification (PLAYLIST_SAVED) si liste enregistrée :
             *   action : fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.broadcast.PLAYLIST_SAVED
             *   categorie : android.intent.category.DEFAULT
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME (String) le nom du fichier enregistré
             * notification (ERROR) sur erreur enregistrement :
             *   action : fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.broadcast.ERROR
             *   categorie : android.intent.category.DEFAULT
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.STATUS : (String) la raison de l'erreur : PlaylistStatus
             *   extra : fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME : (String) (facultatif) le nom du fichier à enregistrer
             */
            } else if ("fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlistToSave = currentPlaylist;
                // With no current playlist, or with a missing or empty filename, this ends in
                // ERROR_SAVING.
                savePlaylist(playlistToSave, intent.getStringExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME"));
            /*
             * Annulation de la tâche en cours du playlist manager
             * intent :
             *   action : fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.action.CANCEL
             */
            } else if ("fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.action.CANCEL".equals(action)) {
                // rien à faire ici : l'annulation est traitée dans onStartCommand
            }
        }
    }

    /**
     * Appelé à chaque démarrage du service par une intention
     *
     * @param intent  Intent l'intention à traiter
     * @param flags   int drapeaux associés à l'intention
     * @param startId int
     * @return int le mode de redémarrage retourné par IntentService
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        /*
         * Demande d'annulation : marque l'annulation
         * et interrompt les tâches en cours
         */
        if ((intent != null) && "fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // These fields are written here on the main thread and read by the worker thread,
            // which is why they are volatile.
            this.cancelled = true;
            if (playlistCache != null) {
                playlistCache.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // demande l'arrêt du service
            stopSelf();
        }
        // onStartCommand runs on the main thread, while onHandleIntent runs one intent at a time
        // on the worker thread. A CANCEL handled only in onHandleIntent would wait behind the task
        // it is meant to stop, so it is acted on here first. super still queues the intent, and
        // onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Charge la liste depuis son fichier si celui-ci n'est pas trop ancien
     *
     * @param filename  String le nom du fichier
     * @param cacheTime long l'âge maximum du fichier en millisecondes (0 ou moins : sans limite)
     * @return Playlist la liste chargée, ou null
     */
    private Playlist loadPlaylist(final String filename, final long cacheTime) {
        // crée une instance du gestionnaire de cache
        playlistCache = new PlaylistStore();
        if (playlistCache != null) {
            Playlist cachedPlaylist = null;
            try {
                // lecture du fichier liste
                final long now = System.currentTimeMillis();
                playlistCache.read(Audio66208_PlaylistManager.this, filename);
                // avec succès
                if (!playlistCache.isCancelled() && !playlistCache.hasFailed()) {
                    final long age = now - playlistCache.timestamp;
                    // expire à l'âge passé
                    if ((cacheTime > 0) && ((age < 0) || (age > cacheTime))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        cachedPlaylist = playlistCache.toPlaylist(Audio66208_PlaylistManager.this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // le fichier liste n'a pas été trouvé
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
            return cachedPlaylist;
        }
        return null;
    }

    /**
     * Enregistre la liste contenant les métadonnées des pistes
     *
     * @param playlist la liste à enregistrer
     * @param filename le nom du fichier à enregistrer
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        // liste et nom de fichier valides
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // sauve la liste contenant les données enrichies
            playlistCache = new PlaylistStore(playlist);
            if (playlistCache != null) {
                try {
                    playlistCache.write(Audio66208_PlaylistManager.this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    // notifie l'enregistrement de la liste
                    final Intent saved = new Intent();
                    saved.setAction("fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saved.addCategory(Intent.CATEGORY_DEFAULT);
                    saved.putExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(saved);
                    // This return skips the error broadcast below. Rejected input and any
                    // IOException both fall through to it.
                    return;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // avertit que l'enregistrement a échoué
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Mémorise le statut du gestionnaire de liste
     */
    private void setStatus(final PlaylistStatus newStatus) {
        this.status = newStatus;
        // enregistre le statut
        final SharedPreferences preferences = getSharedPreferences("fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcaste l'erreur par intention vers l'activité
     *
     * @param filename   String fichier de la liste en cours
     * @param playlistId String identifiant de la liste en cours
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction("fr.samplestudio.musicinstrumentalmp3.Audio66208.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This sends the status current at call time, so every caller sets the status before
        // broadcasting.
        intent.putExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("fr.samplestudio.musicinstrumentalmp3.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }
}
