/*
 * Plays one narration track through a MediaPlayer and, while it plays, tells the host activity
 * which timed tour segment (SCAudioTour) has been reached. prepareAudio must run after the view
 * exists: it rebuilds the player, attaches listeners and hands over the URL, and onPrepared starts
 * a PlayerThread that polls the playback position. The host activity receives every button press
 * and segment change through OnRecordAudioFragmentListener and decides when to call playPlayer,
 * pausePlayer or stopPlayer. Next and previous buttons seek through the PlayerThread and then
 * schedule a delayed resume through HandlerPlayPlayer, which playPlayer and pausePlayer cancel.
 */
package galvarix.jallelia.com.secondcanvas.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import galvarix.jallelia.com.secondcanvas.R;
import galvarix.jallelia.com.secondcanvas.interfaces.IRecordAudioHandlerPlayBack;
import galvarix.jallelia.com.secondcanvas.pojo.json.secondcanvas.SCAudioTour;
import galvarix.jallelia.com.secondcanvas.util.Helper;

/**
 * Fragment para reproducir el audio descrito para una obra
 */
public class RecordAudioFragment extends Fragment implements IRecordAudioHandlerPlayBack
{

    /**
     * Bundle key under which newInstance stores the menu color string that onCreate reads back.
     */
    private static final String ARG_PARAM_MENUCOLOR = "param_menucolor";
    /**
     * Message code that HandlerPlayPlayer reacts to by resuming playback without re-announcing the
     * segment.
     */
    private static final int HANDLER_PLAY_WHAT = 1;
    private static String TAG = RecordAudioFragment.class.getName();

    /**
     * True until Play is first pressed after construction or after stopPlayer, so that press also
     * reports onRecordAudioStart before onRecordAudioPlay.
     */
    private boolean mIsStopped;
    /**
     * Optional public receiver for the exit or enter fade animation built in onCreateAnimator; it
     * is null-checked before every use.
     */
    public CallBack mCallBack;
    /**
     * Segments in the order they are played; prepareAudio never leaves it null, and PlayerThread
     * reads it from its own thread.
     */
    private volatile ArrayList<SCAudioTour> mTravellings = null;
    private ImageButton mIbPlay, mIbPause, mIbNext, mIbPrevious, mIbExit;
    private RelativeLayout mRlButtons;
    private SeekBar mTimelinePlayer;
    private MediaPlayer mPlayer;

    /**
     * Last value passed to setUserVisibleHint; together with mFragmentPaused it decides in
     * onPrepared whether the audio counts as forced-paused.
     */
    private boolean mIsVisible;


    /**
     * Created in findControls, so it is bound to the main thread's looper; queued resume messages
     * are cleared by playPlayer, pausePlayer and onDetach.
     */
    private HandlerPlayPlayer mHandlerPlayPlayer = null;
    private String mMenuColor;
    private OnRecordAudioFragmentListener mListener;
    private String mURLMp3;
    /**
     * Replaced by each startAudioTravel call; an older thread is only told to stop, never joined.
     */
    private PlayerThread mThreadPlayer = null;
    /**
     * True between onPause and onResume, so onPrepared can tell that the fragment was not in the
     * foreground when loading finished.
     */
    private boolean mFragmentPaused;

    /**
     * Moves the seek bar to the player position once a second and posts itself again only while
     * audio is playing, so the loop stops on its own after a pause or at the end of the track.
     */
    private Runnable onEverySecond = new Runnable()
    {

        @Override
        public void run()
        {
            if (mPlayer != null && mPlayer.isPlaying())
            {
                mTimelinePlayer.setProgress(mPlayer.getCurrentPosition());
                mTimelinePlayer.postDelayed(onEverySecond, 1000);
            }
        }

    };

    /**
     * Fade and close transits attach the callback to the fade-out, and every other transit
     * attaches it to the fade-in, so mCallBack hears only one side of the transition.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
    {
        Animator ani = null;
        switch (transit)
        {
            case FragmentTransaction.TRANSIT_FRAGMENT_FADE:
            case FragmentTransaction.TRANSIT_FRAGMENT_CLOSE:
                if (enter)
                    ani = android.animation.AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_in);
                else
                {
                    ani = android.animation.AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_out);
                    // Start and end of the exit fade are forwarded to mCallBack; cancel and repeat
                    // are ignored.
                    ani.addListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                            if (mCallBack != null)
                                mCallBack.onAnimationStarted();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            if (mCallBack != null)
                                mCallBack.onAnimationStopped();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {

                        }
                    });
                }
                break;
            // For other transit values, including none, the callback follows the entering fade
            // instead.
            default:
                if (enter)
                {
                    ani = android.animation.AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_in);
                    ani.addListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animation)
                        {
                            if (mCallBack != null)
                                mCallBack.onAnimationStarted();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            if (mCallBack != null)
                                mCallBack.onAnimationStopped();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {

                        }
                    });
                }
                else
                    ani = android.animation.AnimatorInflater.loadAnimator(getActivity(), R.animator.fade_out);
                break;
        }
        return ani;
    }

    /**
     * @return Milisegundos transcurridos de audio para recuperar el estado
     */
    public int getAudioElapsedTime()
    {
        // Position in milliseconds; returns 0 before the first prepareAudio and after onDetach has
        // released the player.
        if (mPlayer != null)
            return mPlayer.getCurrentPosition();
        return 0;
    }

    /**
     * Nothing is playing yet, so the first Play press counts as a fresh start.
     */
    public RecordAudioFragment()
    {
        mIsStopped = true;
    }

    /**
     * Crea una nueva instancia de este fragment, utilizando cualquier color para defecto
     *
     * @param menuColor Color del menu
     * @return Nueva instancia del RecordAudioFragment.
     */
    public static RecordAudioFragment newInstance(String menuColor)
    {
        // The color goes through the arguments Bundle so that it is read again in onCreate when
        // the system recreates the fragment.
        RecordAudioFragment fragment = new RecordAudioFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM_MENUCOLOR, menuColor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // With no arguments mMenuColor stays null, and setColorSeekBar then leaves the default
        // color.
        if (getArguments() != null)
        {
            mMenuColor = getArguments().getString(ARG_PARAM_MENUCOLOR);
        }
    }

    /**
     * Obtiene el archivo mp3 de la URL y lo asigna al reproductor
     */
    private void setUrlMp3()
    {
        // An empty or null URL skips loading, but the buttons are still reset below.
        Activity activity = getActivity();
        if (!TextUtils.isEmpty(mURLMp3))
        {
            try
            {
                // IOException is caught here and logged only when it carries a non-empty message,
                // so a failed load leaves Play disabled with no error reaching the listener.
                Helper.getMP3(activity, mURLMp3, mPlayer);
            } catch (IOException e)
            {
                if (e.getMessage() != null && !e.getMessage().isEmpty())
                    Log.e(TAG, e.getMessage(), e);

            }
        }
        // Play stays disabled until the OnPreparedListener from configPlayer enables it.
        mIbPlay.setEnabled(false);
        mIbPlay.setVisibility(View.VISIBLE);
        mIbPause.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ficha_audio, container, false);
        // Runs after onCreate, so mMenuColor is already set when findControls colors the seek bar.
        findControls(view);
        return view;
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Leaving the foreground is reported as a pause request, the same as pressing the Pause
        // button.
        mFragmentPaused = true;
        if (mListener != null)
            mListener.onRecordAudioPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Cleared here so onPrepared treats a resumed fragment as able to play.
        mFragmentPaused = false;
    }

    /**
     * Encuentra y vincula los views con sus controles en el layout
     *
     * @param view Vista raíz
     */
    private void findControls(View view)
    {
        mTimelinePlayer = (SeekBar) view.findViewById(R.id.timelinePlayer);
        // Consuming every touch keeps the user from dragging the bar; its position is set only by
        // onEverySecond and stopPlayer.
        mTimelinePlayer.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        mTimelinePlayer.setPadding(0, 0, 0, 0);
        // Must come after mTimelinePlayer is assigned, since setColorSeekBar reads its progress
        // drawable.
        setColorSeekBar(mMenuColor);
        mIbPause = (ImageButton) view.findViewById(R.id.ibPause);
        // Pause only notifies the host; the player itself is paused only when the host calls
        // pausePlayer.
        mIbPause.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                    mListener.onRecordAudioPause();

            }
        });
        mIbPlay = (ImageButton) view.findViewById(R.id.ibPlay);
        mIbPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Play does not start the player itself; it reports to the host, which is expected
                // to call playPlayer.
                if (mIsStopped)
                {

                    if (mListener != null)
                        mListener.onRecordAudioStart();

                    mIsStopped = false;
                }

                if (mListener != null)
                    mListener.onRecordAudioPlay();

            }
        });
        mRlButtons = (RelativeLayout) view.findViewById(R.id.rlButtons);
        // Disabled until the track has been prepared.
        mIbPlay.setEnabled(false);

        mIbExit = (ImageButton) view.findViewById(R.id.ibExit);
        mIbExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mListener != null)
                    mListener.onRecordAudioExit();
            }
        });
        mIbExit.setEnabled(true);

        mIbNext = (ImageButton) view.findViewById(R.id.ibNext);
        mIbPrevious = (ImageButton) view.findViewById(R.id.ibPrevious);

        // Holds the Play button and this fragment weakly, so a delayed resume message does not
        // keep a detached fragment alive.
        mHandlerPlayPlayer = new HandlerPlayPlayer(mIbPlay, this);

    }

    public void playPlayer()
    {
        // Manual playback re-announces the current segment with its remaining time.
        playPlayer(true);
    }

    @Override
    public void playPlayer(boolean updateDetail)
    {
        // Dropping a pending seek listener and any queued resume message first keeps a resume
        // scheduled by next or previous from calling start a second time later.
        if (mPlayer != null)
            mPlayer.setOnSeekCompleteListener(null);
        if (mHandlerPlayPlayer != null) mHandlerPlayPlayer.removeCallbacksAndMessages(null);
        // With updateDetail set, the thread tells the listener about the segment now playing,
        // trimmed to the time left.
        if (mThreadPlayer != null && updateDetail)
            mThreadPlayer.updateDetalleWithTimePlayer();
        if (mPlayer != null)
            mPlayer.start();
        mIbPlay.setVisibility(View.GONE);
        mIbPause.setVisibility(View.VISIBLE);
        // Starts the once-a-second seek bar updates; onEverySecond stops by itself when playback
        // ends.
        mTimelinePlayer.postDelayed(onEverySecond, 1000);
    }

    public void pausePlayer()
    {
        // Also cancels any resume that next or previous has scheduled, so a pause wins over a
        // pending seek-and-play.
        if (mPlayer != null)
            mPlayer.setOnSeekCompleteListener(null);
        if (mHandlerPlayPlayer != null) mHandlerPlayPlayer.removeCallbacksAndMessages(null);
        if (mPlayer != null && mPlayer.isPlaying())
            mPlayer.pause();

        if (mIbPlay != null)
            mIbPlay.setVisibility(View.VISIBLE);
        if (mIbPause != null)
            mIbPause.setVisibility(View.GONE);
        if (mTimelinePlayer != null)
            mTimelinePlayer.removeCallbacks(onEverySecond);
    }

    public void stopPlayer()
    {
        // Public stop always resets the UI and position; the detaching variant is used only by
        // onDetach.
        stopPlayer(false);
    }

    private void stopPlayer(boolean detetaching)
    {
        // Marks the player stopped so the next Play press reports onRecordAudioStart again, and
        // ends the current polling thread.
        mIsStopped = true;
        if (mPlayer != null && mPlayer.isPlaying())
            mPlayer.pause();
        if (mTimelinePlayer != null)
            mTimelinePlayer.removeCallbacks(onEverySecond);
        if (mThreadPlayer != null)
            mThreadPlayer.setRunning(false);

        // While detaching, views and the seek target are left alone, because onDetach releases the
        // player right after this.
        if (!detetaching)
        {
            if (mIbPlay != null)
                mIbPlay.setVisibility(View.VISIBLE);
            if (mIbPause != null)
                mIbPause.setVisibility(View.GONE);
            if (mTimelinePlayer != null)
                mTimelinePlayer.setProgress(0);
            if (mPlayer != null)
                mPlayer.seekTo(0);

            // A new thread starts from the first segment at position 0; it sends nothing until
            // playback resumes, because run checks isPlaying.
            startAudioTravel(null);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded so onPrepared can tell whether the fragment is on screen when the track
        // finishes loading.
        mIsVisible = isVisibleToUser;
    }

    /**
     * Configura los listeners para tomar acciones después de haberse preparado, estar cargado o completado
     * o para iniciar los diferentes eventos de la barra de progreso del audio.
     */
    private void configPlayer()
    {
        // Listeners are attached before setUrlMp3 hands the URL over, so they are in place
        // whenever preparation completes.
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mTimelinePlayer.setMax(mPlayer.getDuration());
                mIbPlay.setEnabled(true);
                startAudioTravel(null);
                // paused is true when the fragment is hidden or backgrounded; the listener
                // receives it as isForcedPause.
                boolean paused = (!mIsVisible || mFragmentPaused);
                // When visible and resumed, the idle Play button is shown; otherwise Pause is
                // shown.
                if (mIsVisible && !mFragmentPaused)
                {
                    mIbPlay.setVisibility(View.VISIBLE);
                    mIbPause.setVisibility(View.GONE);
                } else
                {
                    mIbPlay.setVisibility(View.GONE);
                    mIbPause.setVisibility(View.VISIBLE);
                }
                mIbExit.setEnabled(true);
                if (mListener != null)
                    mListener.onRecordAudioReady(paused);
            }
        });

        // After an error Play, next and previous are disabled and polling stops, but Exit stays
        // usable.
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                mIbPlay.setEnabled(false);
                mIbPlay.setVisibility(View.VISIBLE);
                mIbPause.setVisibility(View.GONE);
                mIbPrevious.setEnabled(false);
                mIbNext.setEnabled(false);
                if (mThreadPlayer != null)
                    mThreadPlayer.setRunning(false);
                mIbExit.setEnabled(true);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // OnCompletionListener.
                return true;
            }
        });

        // Completion is only reported; stopping and resetting are left to the host, which can call
        // stopPlayer.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (mListener != null)
                    mListener.onRecordAudioStop();
            }
        });
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Stops polling without touching views, then drops pending resumes before the player is
        // released and cleared.
        stopPlayer(true);
        if (mPlayer != null)
            mPlayer.setOnSeekCompleteListener(null);
        if (mHandlerPlayPlayer != null) mHandlerPlayPlayer.removeCallbacksAndMessages(null);
        if (mPlayer != null)
        {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Older platform entry point; both onAttach overloads require the host to implement the
        // listener, or they throw.
        if (!(activity instanceof OnRecordAudioFragmentListener))
        {
            throw new RuntimeException(activity.toString() + " must implement OnRecordAudioFragmentListener");
        }
        mListener = (OnRecordAudioFragmentListener) activity;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Newer entry point, with the same check so the listener is set on any API level.
        if (!(context instanceof OnRecordAudioFragmentListener))
        {
            throw new RuntimeException(context.toString() + " must implement OnRecordAudioFragmentListener");
        }
        mListener = (OnRecordAudioFragmentListener) context;
    }

    private void startAudioTravel(Integer startIndex)
    {
        // With no segments no thread is created, and next and previous then do nothing because
        // mThreadPlayer stays null or keeps its old value.
        if (mTravellings != null && mTravellings.size() > 0)
        {
            if (startIndex == null)
                mThreadPlayer = new PlayerThread(mPlayer.getDuration());
            else
                mThreadPlayer = new PlayerThread(mPlayer.getDuration(), startIndex);
            mThreadPlayer.start();
        }

    }

    /**
     * {@link Thread} que notifica los movimientos del recorrido según la posición del audio
     */
    class PlayerThread extends Thread
    {
        /**
         * Track length taken when the thread is built; polling ends once the position reaches it.
         */
        private int duration;

        /**
         * Segment that is being waited for or is currently playing; the constructors pick it by
         * index from mTravellings.
         */
        private SCAudioTour mNextTimeToSend = null;
        private boolean mRunning = true;
        /**
         * Makes sure each segment is announced once: it is cleared after sending and set again
         * when the segment's window has passed.
         */
        private boolean mCanSendTravelling = true;
        private int mIndexTravelling = 0;
        private boolean mforceUpdate = false;

        /**
         * Guards the segment index, current segment and running flag, which the polling thread,
         * button clicks and playPlayer all touch.
         */
        private final Object lock = new Object();

        PlayerThread(int duration)
        {
            this.duration = duration;
            // The caller has already made sure the list is non-empty, so index 0 exists.
            mNextTimeToSend = mTravellings.get(0);
        }

        PlayerThread(int duration, int index)
        {
            this.duration = duration;
            mNextTimeToSend = mTravellings.get(index);
        }

        @Override
        public void run()
        {

            // Polls every 500 ms. For segments starting at 0 for 4000 ms and at 4000 for 3000 ms,
            // the poll at 500 announces index 0, the poll at 4000 moves to index 1, and the next
            // poll announces it.
            do
            {
                synchronized (lock)
                {
                    // Nothing is sent while the player is paused or stopped; the loop keeps
                    // sleeping until playback resumes or keepPolling fails.
                    if (mRunning && mPlayer != null && mPlayer.isPlaying())
                    {
                        int currentPos = mPlayer.getCurrentPosition();

                        if ((mNextTimeToSend) != null && (mforceUpdate || currentPos >= mNextTimeToSend.Milisecond))
                        {
                            mforceUpdate = false;
                            // The listener is called on this background thread, not on the main
                            // thread.
                            if (mListener != null && mCanSendTravelling)
                            {
                                mCanSendTravelling = false;
                                mListener.onRecordAudioTravelling(mIndexTravelling, mNextTimeToSend);
                            }
                            // Once the position passes the end of the segment's window, the index
                            // moves on; after the last segment the thread marks itself as not
                            // running, which ends the loop.
                            if (currentPos >= mNextTimeToSend.Milisecond + mNextTimeToSend.Duration)
                            {
                                mIndexTravelling++;
                                if (mIndexTravelling < mTravellings.size())
                                    mNextTimeToSend = mTravellings.get(mIndexTravelling);
                                else
                                    setRunning(false);
                                mCanSendTravelling = true;
                            }
                        }
                    }
                }
                try
                {
                    // The sleep happens outside the lock, so button handlers can take the lock
                    // between polls.
                    Thread.currentThread().sleep(500);
                } catch (InterruptedException e)
                {
                }
            }
            while (keepPolling());
        }

        /**
         * Notifica el detalle que se está reproduciendo en este momento con la duración restante
         */
        private void updateDetalleWithTimePlayer()
        {
            // Sends a segment only when the position lies inside its window; before the start or
            // after the end it does nothing.
            if (mNextTimeToSend != null)
            {
                synchronized (lock)
                {
                    if (mPlayer.getCurrentPosition() >= mNextTimeToSend.Milisecond &&
                            mPlayer.getCurrentPosition() < (mNextTimeToSend.Milisecond + mNextTimeToSend.Duration))
                    {
                        SCAudioTour next = null;
                        try
                        {
                            next = (SCAudioTour) mNextTimeToSend.clone();
                        } catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }
                        if (next != null)
                        {
                            // Worked example: with Milisecond 5000, Duration 3000 and the position
                            // at 6200, the copy gets Duration 1800 and Milisecond 6200, which is
                            // the time left.
                            next.Duration = next.Milisecond + next.Duration - mPlayer.getCurrentPosition();
                            next.Milisecond = mPlayer.getCurrentPosition();
                            mListener.onRecordAudioTravelling(mTravellings.indexOf(mNextTimeToSend), next);
                        }
                    }
                }
            }
        }

        /**
         * Stops when setRunning(false) was called, the player was released, or the position has
         * reached the duration captured at construction.
         */
        private boolean keepPolling()
        {
            synchronized (lock)
            {
                return mRunning && mPlayer != null && mPlayer.getCurrentPosition() < duration;
            }
        }

        /**
         * Taken under the lock so the change is seen by the polling loop.
         */
        private void setRunning(boolean running)
        {
            synchronized (lock)
            {
                mRunning = running;
            }
        }

        private void next()
        {
            synchronized (lock)
            {
                // Does nothing when already on the last segment, so next is not reported to the
                // host then.
                if (mIndexTravelling < mTravellings.size() - 1)
                {
                    if (mListener != null)
                        mListener.onRecordNextAudioTravelling();
                    // Pausing first also clears any resume still pending from an earlier next or
                    // previous.
                    pausePlayer();
                    int currentPosition = mPlayer.getCurrentPosition();
                    int indexSelected = -1;
                    // Picks the first segment that starts after the current position. With starts
                    // at 0, 5000 and 10000 and the position at 6000, that is index 2.
                    for (int i = 0; i < mTravellings.size(); i++)
                    {
                        SCAudioTour travellings = mTravellings.get(i);
                        if (currentPosition < travellings.Milisecond)
                        {
                            indexSelected = i;
                            break;
                        }
                    }
                    // No later start means the position is past the last segment's start, so the
                    // jump goes to the last segment.
                    if (indexSelected < 0)
                    {
                        mIndexTravelling = mTravellings.size() - 1;
                        mNextTimeToSend = mTravellings.get(mIndexTravelling);
                        try
                        {
                            SCAudioTour next = (SCAudioTour) mNextTimeToSend.clone();
                            // The listener gets a copy that lasts only 1000 ms, matching the final
                            // second that the seek below plays.
                            next.Duration = 1000;
                            mListener.onRecordAudioTravelling(mTravellings.indexOf(next), next);
                            // Seeks to one second before the segment ends: 10000 + 3000 - 1000 =
                            // 12000. The max keeps short segments at 0, for example 0 + 600 -
                            // 1000.
                            mPlayer.seekTo(Math.max(mNextTimeToSend.Milisecond + mNextTimeToSend.Duration - 1000, 0));
                            mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
                            {
                                @Override
                                public void onSeekComplete(MediaPlayer mp)
                                {
                                    mPlayer.setOnSeekCompleteListener(null);
                                    // Once the seek lands, playback resumes after 1500 ms through
                                    // the handler, unless a pause or play clears the message
                                    // first.
                                    Message obtain = mHandlerPlayPlayer.obtainMessage();
                                    obtain.what = HANDLER_PLAY_WHAT;
                                    mHandlerPlayPlayer.sendMessageDelayed(obtain, 1500);

                                }
                            });
                        } catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }
                    } else
                    {
                        if (mListener != null)
                        {
                            try
                            {
                                // Same seek-and-resume as the branch above, but it runs only while
                                // a listener is attached.
                                mIndexTravelling = indexSelected;
                                mNextTimeToSend = mTravellings.get(mIndexTravelling);
                                SCAudioTour next = (SCAudioTour) mNextTimeToSend.clone();
                                next.Duration = 1000;
                                mListener.onRecordAudioTravelling(mTravellings.indexOf(next), next);
                                mPlayer.seekTo(Math.max(mNextTimeToSend.Milisecond + mNextTimeToSend.Duration - 1000, 0));
                                mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
                                {
                                    @Override
                                    public void onSeekComplete(MediaPlayer mp)
                                    {
                                        mPlayer.setOnSeekCompleteListener(null);
                                        Message obtain = mHandlerPlayPlayer.obtainMessage();
                                        obtain.what = HANDLER_PLAY_WHAT;
                                        mHandlerPlayPlayer.sendMessageDelayed(obtain, 1500);
                                    }
                                });
                            } catch (CloneNotSupportedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
        }


        /**
         * Moves back one segment from the one whose start has been passed, or to the beginning
         * when no earlier segment exists.
         */
        public void previous()
        {
            synchronized (lock)
            {
                if (mListener != null)
                    mListener.onRecordPreviousAudioTravelling();
                pausePlayer();
                int currentPosition = mPlayer.getCurrentPosition();
                int indexSelected = -1;
                // The loop ends with the index before the last segment already started. With
                // starts at 0, 5000 and 10000 and the position at 7000, it yields 0; at 3000 it
                // yields -1.
                for (int i = 0; i < mTravellings.size(); i++)
                {
                    SCAudioTour travellings = mTravellings.get(i);
                    if (currentPosition < travellings.Milisecond)
                    {
                        break;
                    }
                    indexSelected = i - 1;
                }
                // Before the second segment has begun, playback restarts from 0 and is reported as
                // a new start, with the first segment ready to be announced again.
                if (indexSelected < 0)
                {
                    if (mListener != null)
                    {
                        mListener.onRecordAudioStart();
                    }
                    mIndexTravelling = 0;
                    mNextTimeToSend = mTravellings.get(0);
                    mPlayer.seekTo(0);
                    mCanSendTravelling = true;
                    mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
                    {
                        @Override
                        public void onSeekComplete(MediaPlayer mp)
                        {
                            mPlayer.setOnSeekCompleteListener(null);
                            Message obtain = mHandlerPlayPlayer.obtainMessage();
                            obtain.what = HANDLER_PLAY_WHAT;
                            // This resume is sent right away, not after 1500 ms like the other
                            // seeks.
                            mHandlerPlayPlayer.sendMessage(obtain);

                        }
                    });
                } else
                {
                    if (mListener != null)
                    {
                        try
                        {
                            // The earlier segment is announced as a one-second copy, and playback
                            // is placed one second before its end.
                            mIndexTravelling = indexSelected;
                            mNextTimeToSend = mTravellings.get(mIndexTravelling);
                            SCAudioTour next = (SCAudioTour) mNextTimeToSend.clone();
                            next.Duration = 1000;
                            mListener.onRecordAudioTravelling(mTravellings.indexOf(next), next);
                            mPlayer.seekTo(Math.max(mNextTimeToSend.Milisecond + mNextTimeToSend.Duration - 1000, 0));
                            mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
                            {
                                @Override
                                public void onSeekComplete(MediaPlayer mp)
                                {
                                    mPlayer.setOnSeekCompleteListener(null);
                                    Message obtain = mHandlerPlayPlayer.obtainMessage();
                                    obtain.what = HANDLER_PLAY_WHAT;
                                    mHandlerPlayPlayer.sendMessageDelayed(obtain, 1500);

                                }
                            });
                        } catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    /**
     * Para ocultar los botones de pause.play, previous and next
     */
    public void hideButtonsLessProgress()
    {
        // Only the button row is hidden; the seek bar stays visible.
        mRlButtons.setVisibility(View.GONE);
    }

    public void showButtons()
    {
        mRlButtons.setVisibility(View.VISIBLE);
    }

    public void prepareAudio(String urlMp3, ArrayList<SCAudioTour> travellings)
    {

        // A null list becomes empty, so later size checks never see null.
        if (travellings != null)
            mTravellings = travellings;
        else
            mTravellings = new ArrayList<>();
        mURLMp3 = urlMp3;

        // Receives the raw argument, so a null or empty list hides next and previous.
        configNextPreviousButtons(travellings);
        if (mThreadPlayer != null)
            mThreadPlayer.setRunning(false);
        // The old player is stopped, reset and released before a new one replaces it; the old
        // polling thread was already told to stop above.
        if (mPlayer != null)
        {
            mPlayer.stop();
            mPlayer.reset();
            mPlayer.release();
        }
        if (mTimelinePlayer != null)
            mTimelinePlayer.setProgress(0);
        // A fresh player for each track; listeners go on it before the URL is set.
        mPlayer = new MediaPlayer();
        configPlayer();
        setUrlMp3();
    }

    /**
     * Configura los listeners para los botones de siguiente y anterior
     * si se tienen movimientos que sean seccionados y según esto poder ir hacia ellos
     *
     * @param travellings Movimientos a realizar
     */
    private void configNextPreviousButtons(ArrayList<SCAudioTour> travellings)
    {
        // Relies on the views from findControls, so prepareAudio must run after onCreateView.
        if (travellings == null || travellings.isEmpty())
        {
            mIbNext.setVisibility(View.GONE);
            mIbPrevious.setVisibility(View.GONE);
            mIbNext.setOnClickListener(null);
            mIbPrevious.setOnClickListener(null);
        } else
        {
            // Clicks go to whichever PlayerThread is current when tapped, not to the one that
            // existed when the listener was set.
            mIbNext.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mThreadPlayer != null)
                        mThreadPlayer.next();
                }
            });
            mIbPrevious.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (mThreadPlayer != null)
                        mThreadPlayer.previous();
                }
            });
        }

    }

    /**
     * Configura el color del progressbar de acuerdo al color que se del menu
     *
     * @param hexColor Color hexadecimal para la barra
     */
    private void setColorSeekBar(String hexColor)
    {
        // Skipped while detached or without a color, which leaves the layout's default tint.
        if (getActivity() != null && !TextUtils.isEmpty(hexColor))
        {
            LayerDrawable drawable = (LayerDrawable) mTimelinePlayer.getProgressDrawable();
            ClipDrawable progressBar = (ClipDrawable) drawable.findDrawableByLayerId(android.R.id.progress);
            // Color.parseColor throws IllegalArgumentException on an unparsable string. mutate
            // keeps the tint from reaching other views that share the drawable.
            progressBar.mutate().setColorFilter(Color.parseColor(hexColor), PorterDuff.Mode.SRC);
        }
    }

    /**
     * Interface that must be implemented by the activity to call back methods from this fragment.
     */
    public interface OnRecordAudioFragmentListener
    {

        void onRecordAudioStart();

        void onRecordAudioPlay();

        void onRecordAudioPause();

        void onRecordAudioStop();

        void onRecordAudioExit();

        /**
         * isForcedPause is true when the track finished loading while the fragment was hidden or
         * paused.
         */
        void onRecordAudioReady(boolean isForcedPause);

        /**
         * Called from the PlayerThread and from next and previous; the segment may be a trimmed or
         * one-second copy rather than the stored entry.
         */
        void onRecordAudioTravelling(int indexOfDetail, SCAudioTour nextTimeToSend);

        void onRecordPreviousAudioTravelling();

        void onRecordNextAudioTravelling();
    }

    /**
     * Static, with weak references, so queued messages do not hold the fragment or its views.
     */
    private static class HandlerPlayPlayer extends Handler
    {
        private final WeakReference<ImageButton> mIbPlay;
        private final WeakReference<IRecordAudioHandlerPlayBack> mCallBack;

        HandlerPlayPlayer(ImageButton ibPlay, IRecordAudioHandlerPlayBack callBack)
        {
            mIbPlay = new WeakReference<ImageButton>(ibPlay);
            mCallBack = new WeakReference<IRecordAudioHandlerPlayBack>(callBack);
        }

        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == HANDLER_PLAY_WHAT)
            {
                ImageButton ibPlay = mIbPlay.get();
                IRecordAudioHandlerPlayBack callBack = mCallBack.get();
                // Resumes only while Play is still visible, meaning nothing has started playback
                // since the seek; playPlayer(false) skips re-announcing the segment.
                if (ibPlay != null && (callBack != null && ibPlay.getVisibility() == View.VISIBLE))
                {
                    callBack.playPlayer(false);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Receives the start and end of the one fade that onCreateAnimator attaches a listener to.
     */
    public interface CallBack
    {
        void onAnimationStarted();

        void onAnimationStopped();
    }
}
