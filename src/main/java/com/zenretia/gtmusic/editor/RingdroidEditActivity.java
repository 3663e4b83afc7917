/*
 * Indexes the MP3's frames once and then handles the selection purely as frame indexes. readFrames
 * fills frameOffsets, sampleRate and samplesPerFrame, and everything afterwards converts frames to
 * timeline pixels and to milliseconds through those values. Every change to startFrame or endFrame
 * goes through moveMarker, which clamps the value and redraws. Each Play creates a new
 * MediaPlayer, and a 100 ms polling message stops it once it passes the end marker.
 */
package com.zenretia.gtmusic.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zenretia.gtmusic.ChooseContactActivity;
import com.zenretia.gtmusic.R;
import com.zenretia.gtmusic.util.MediaStoreHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Cuts a ringtone out of an MP3 file (the intent data is its path): the start and end markers pick
 * whole MPEG audio frames, Play plays the selection, and Save writes those frames to a new file,
 * registers it as a ringtone and offers to make it the default or a contact's ringtone.
 */
public class RingdroidEditActivity extends Activity implements MarkerListener, View.OnClickListener,
        DialogInterface.OnClickListener, Handler.Callback {
    /** Bit rates in kbit/s by index, for MPEG-1 and for MPEG-2/2.5 layer III. */
    private static final int[] BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
    private static final int[] BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };
    /**
     * Sample rates by index for MPEG-1; frameLength halves them for MPEG-2 and quarters them for
     * MPEG-2.5.
     */
    private static final int[] SAMPLE_RATES_V1 = { 44100, 48000, 32000 };

    private String path;
    /** Byte offset of each frame, and of the end of the last one. */
    private final ArrayList<Long> frameOffsets = new ArrayList<Long>();
    /**
     * frameLength sets these from every frame it parses, so they hold the values of the last frame
     * parsed.
     */
    private int sampleRate;
    private int samplesPerFrame;
    /**
     * The selection as frame indexes, with the start inclusive and the end exclusive. endFrame
     * indexes the frameOffsets entry for the byte just past the selection.
     */
    int startFrame;
    int endFrame;

    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView startText;
    private TextView endText;
    private View timeline;
    /**
     * The screen x and the marker's frame at the start of a touch; each move is measured from
     * these, not from the previous move.
     */
    private float touchStartX;
    private int touchStartFrame;
    private MediaPlayer player;
    /** Message 0 checks, every 100 ms while playing, whether the selection's end is reached. */
    private final Handler handler = new Handler(this);
    private Uri ringtone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor);
        path = getIntent().getDataString();
        ((TextView) findViewById(R.id.info)).setText(new File(path).getName());
        startMarker = (MarkerView) findViewById(R.id.startmarker);
        endMarker = (MarkerView) findViewById(R.id.endmarker);
        startMarker.setListener(this);
        endMarker.setListener(this);
        startText = (TextView) findViewById(R.id.starttext);
        endText = (TextView) findViewById(R.id.endtext);
        timeline = findViewById(R.id.timeline);
        findViewById(R.id.play).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        try {
            readFrames();
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            // A missing file, one that is too short or one without frames shows the error and
            // closes the screen.
            finish();
            return;
        }
        startFrame = 0;
        endFrame = frameCount();
        updateDisplay();
    }

    @Override
    protected void onPause() {
        stopPlaying();
        super.onPause();
    }

    int frameCount() {
        // frameOffsets holds one more entry than there are frames: the trailing end offset.
        return frameOffsets.size() - 1;
    }

    /** Finds every MPEG audio frame after any ID3v2 tag, up to the first bytes that are not one. */
    private void readFrames() throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            byte[] header = new byte[10];
            long offset = 0;
            file.readFully(header);
            if (header[0] == 'I' && header[1] == 'D' && header[2] == '3') {
                // The ID3v2 tag size is stored 7 bits per byte. For example, size bytes 00 00 02
                // 01 give 2<<7|1 = 257, so the frames start at 10 + 257 = 267.
                offset = 10 + ((header[6] & 0x7F) << 21 | (header[7] & 0x7F) << 14 | (header[8] & 0x7F) << 7 | header[9] & 0x7F);
            }
            while (offset + 4 <= file.length()) {
                file.seek(offset);
                file.readFully(header, 0, 4);
                int length = frameLength(header);
                // Everything after the first invalid header is ignored, and the scan makes no
                // attempt to resync.
                if (length <= 0) {
                    break;
                }
                frameOffsets.add(offset);
                offset += length;
            }
            // The end offset is capped at the file length, so a truncated last frame still ends at
            // the file's last byte.
            frameOffsets.add(Math.min(offset, file.length()));
        } finally {
            file.close();
        }
        if (frameCount() < 1) {
            throw new IOException("Not an MP3 file: " + path);
        }
    }

    /** The length of the layer III frame this header starts, or 0 when it is none. */
    private int frameLength(byte[] h) {
        // These are header bits from the MPEG audio standard: the version is in bits 4-3 of byte 1
        // and the layer in bits 2-1. The bit-rate index is the top nibble of byte 2, the
        // sample-rate index is in bits 3-2 and the padding flag is bit 1.
        boolean mpeg1 = (h[1] & 0x18) == 0x18;
        int bitrateIndex = (h[2] & 0xF0) >> 4;
        int rateIndex = (h[2] & 0x0C) >> 2;
        // Rejects a missing sync pattern, any layer other than III, the reserved version, the
        // free-format and invalid bit-rate indexes, and the reserved sample-rate index.
        if ((h[0] & 0xFF) != 0xFF || (h[1] & 0xE0) != 0xE0 || (h[1] & 0x06) != 0x02 || (h[1] & 0x18) == 0x08
                || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return 0;
        }
        int version = (h[1] & 0x18) >> 3;
        // Version 2 is MPEG-2 and version 0 is MPEG-2.5. For example, rate index 0 gives 44100,
        // 22050 or 11025 Hz.
        sampleRate = SAMPLE_RATES_V1[rateIndex] / (mpeg1 ? 1 : version == 2 ? 2 : 4);
        samplesPerFrame = mpeg1 ? 1152 : 576;
        int bitrate = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex] * 1000;
        // samplesPerFrame / 8 is 144 for MPEG-1 and 72 otherwise. For example, MPEG-1 at 128
        // kbit/s and 44100 Hz gives 144 * 128000 / 44100 = 417 bytes, or 418 with padding. The
        // product stays within int range, since at most it is 144 * 320000.
        return samplesPerFrame / 8 * bitrate / sampleRate + ((h[2] & 0x02) >> 1);
    }

    private long frameToMillis(int frame) {
        // Long arithmetic keeps frame * samples * 1000 from overflowing int. For example, frame
        // 100 with 1152 samples at 44100 Hz gives 115200000 / 44100 = 2612 ms.
        return (long) frame * samplesPerFrame * 1000 / sampleRate;
    }

    private float pixelsPerFrame() {
        // Before layout the timeline's width is 0, so 1 pixel per frame is used. For example, a
        // width of 1000 px over 400 frames gives 2.5.
        return timeline.getWidth() > 0 ? timeline.getWidth() / (float) frameCount() : 1;
    }

    /** Moves a marker, keeping 0 <= start < end <= the number of frames. */
    void moveMarker(MarkerView marker, int frame) {
        if (marker == startMarker) {
            // The start stays below the end. For example, with endFrame 10 a request for 15
            // becomes 9, and a request for -3 becomes 0.
            startFrame = Math.max(0, Math.min(frame, endFrame - 1));
        } else {
            // The end stays above the start and is at most frameCount, the offset index just past
            // the last frame.
            endFrame = Math.min(frameCount(), Math.max(frame, startFrame + 1));
        }
        updateDisplay();
    }

    private void updateDisplay() {
        startMarker.setTranslationX(startFrame * pixelsPerFrame());
        endMarker.setTranslationX(endFrame * pixelsPerFrame());
        startText.setText(String.format(Locale.US, "%.2f", frameToMillis(startFrame) / 1000.0));
        endText.setText(String.format(Locale.US, "%.2f", frameToMillis(endFrame) / 1000.0));
    }

    public void markerTouchStart(MarkerView marker, float x) {
        touchStartX = x;
        touchStartFrame = marker == startMarker ? startFrame : endFrame;
    }

    public void markerTouchMove(MarkerView marker, float x) {
        // For example, dragging 25 px at 2.5 px per frame moves the marker 10 frames from where
        // the touch began.
        moveMarker(marker, touchStartFrame + Math.round((x - touchStartX) / pixelsPerFrame()));
    }

    public void markerTouchEnd(MarkerView marker) {
    }

    public void markerFocus(MarkerView marker) {
    }

    public void markerLeft(MarkerView marker, int velocity) {
        // The velocity is used directly as a number of frames.
        moveMarker(marker, (marker == startMarker ? startFrame : endFrame) - velocity);
    }

    public void markerRight(MarkerView marker, int velocity) {
        moveMarker(marker, (marker == startMarker ? startFrame : endFrame) + velocity);
    }

    public void markerEnter(MarkerView marker) {
        playSelection();
    }

    public void markerKeyUp() {
    }

    public void markerDraw() {
    }

    /** Play (R.id.play) and Save (R.id.save). */
    public void onClick(View view) {
        if (view.getId() == R.id.play) {
            playSelection();
        } else {
            saveRingtone();
        }
    }

    public boolean handleMessage(Message msg) {
        // Playback ends once the player's position reaches the end marker's time; until then the
        // check polls again. A message left over after the player is released does nothing.
        if (player != null && player.getCurrentPosition() >= frameToMillis(endFrame)) {
            stopPlaying();
        } else if (player != null) {
            handler.sendEmptyMessageDelayed(0, 100);
        }
        return true;
    }

    void playSelection() {
        stopPlaying();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.prepare();
            player.seekTo((int) frameToMillis(startFrame));
            player.start();
            handler.sendEmptyMessageDelayed(0, 100);
        } catch (IOException e) {
            stopPlaying();
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void stopPlaying() {
        handler.removeMessages(0);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /** Writes the selected frames to a new file in the ringtones folder and registers it. */
    void saveRingtone() {
        // Only the last extension is dropped. For example, song.mp3 becomes "song ringtone" and is
        // written as song ringtone.mp3. An existing file of that name is overwritten.
        String name = new File(path).getName().replaceFirst("\\.[^.]*$", "") + " ringtone";
        File dir = new File(Environment.getExternalStorageDirectory(), "media/audio/ringtones");
        File out = new File(dir, name + ".mp3");
        dir.mkdirs();
        try {
            RandomAccessFile in = new RandomAccessFile(path, "r");
            try {
                OutputStream outStream = new FileOutputStream(out);
                try {
                    long from = frameOffsets.get(startFrame);
                    // Whole frames, from the start frame's offset up to the end frame's offset,
                    // are read into memory as one array.
                    byte[] selection = new byte[(int) (frameOffsets.get(endFrame) - from)];
                    in.seek(from);
                    in.readFully(selection);
                    outStream.write(selection);
                } finally {
                    outStream.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        ringtone = MediaStoreHelper.addToMediaStore(getContentResolver(), out.getPath(), name);
        if (ringtone == null) {
            Toast.makeText(this, "Could not register " + name, Toast.LENGTH_LONG).show();
            return;
        }
        // The item indexes 0, 1 and 2 are what onClick(DialogInterface, int) receives as which.
        new AlertDialog.Builder(this).setTitle(name)
                .setItems(new String[] { "Make default ringtone", "Assign to contact", "Done" }, this).show();
    }

    /** The saved ringtone's choices: make it the default, assign it to a contact, or done. */
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE, ringtone);
        } else if (which == 1) {
            startActivity(new Intent(this, ChooseContactActivity.class).setData(ringtone));
        }
    }
}
