/*
 * getVideoTrackGroups rebuilds Tracks.Group entries from the selector's current mapping;
 * hasSelectableTracks and the dialog both use it, so they see the same tracks. createDialog hands
 * the selector and listener to the DialogFragment through plain fields, not arguments, so a
 * fragment recreated by the system has neither and onCreate closes it. onCreateDialog opens the
 * list preset from the selector's parameters and writes the chosen overrides back into them.
 */
package app.market.android.client.util;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.hrm.android.market.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The video quality dialog of the player: it lists the video tracks the track selector has mapped
 * and applies the choice to the selector ("auto" clears the choice and lets the player adapt).
 */
public class TrackSelectionUtils {

    /**
     * True when the selector has mapped the current media and a video renderer has tracks.
     */
    public static boolean hasSelectableTracks(DefaultTrackSelector trackSelector) {
        // A null selector gives false before any mapping is read.
        return trackSelector != null && !getVideoTrackGroups(trackSelector).isEmpty();
    }

    /**
     * The dialog for the selector's video tracks; onDismissListener runs when it closes.
     */
    public static TrackSelectionDialog createDialog(DefaultTrackSelector trackSelector,
                                                    DialogInterface.OnDismissListener onDismissListener) {
        TrackSelectionDialog dialog = new TrackSelectionDialog();
        // Set straight on the fragment instead of through a Bundle, so these last only as long as
        // this instance does.
        dialog.trackSelector = trackSelector;
        dialog.onDismissListener = onDismissListener;
        return dialog;
    }

    private static List<Tracks.Group> getVideoTrackGroups(DefaultTrackSelector trackSelector) {
        List<Tracks.Group> groups = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        // The selector has no mapping before it has made a selection, so this case gives an empty
        // list.
        if (info == null) {
            return groups;
        }
        for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
            // Only video renderers count; audio and text tracks are left out.
            if (info.getRendererType(renderer) != C.TRACK_TYPE_VIDEO) {
                continue;
            }
            TrackGroupArray trackGroups = info.getTrackGroups(renderer);
            for (int group = 0; group < trackGroups.length; group++) {
                TrackGroup trackGroup = trackGroups.get(group);
                // Tracks.Group takes one support level per track, read from the mapping for this
                // renderer and group.
                int[] support = new int[trackGroup.length];
                for (int track = 0; track < trackGroup.length; track++) {
                    support[track] = info.getTrackSupport(renderer, group, track);
                }
                // Adaptive when the renderer can switch among the group's tracks; tracks beyond
                // the device's capabilities are left out of that check.
                boolean adaptive = info.getAdaptiveSupport(renderer, group, false)
                        != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED;
                // The selected flags are all false; what the dialog marks as chosen comes from
                // setOverrides.
                groups.add(new Tracks.Group(trackGroup, adaptive, support, new boolean[trackGroup.length]));
            }
        }
        return groups;
    }

    public static class TrackSelectionDialog extends DialogFragment {
        private DefaultTrackSelector trackSelector;
        private DialogInterface.OnDismissListener onDismissListener;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system the dialog has no selector any more, so it closes.
            if (trackSelector == null) {
                dismissAllowingStateLoss();
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // Without a selector, onCreate has already asked for dismissal, so an empty default
            // dialog is enough.
            if (trackSelector == null) {
                return super.onCreateDialog(savedInstanceState);
            }
            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
            return new TrackSelectionDialogBuilder(requireContext(), getString(R.string.track_selection_title),
                    getVideoTrackGroups(trackSelector), new TrackSelectionDialogBuilder.DialogCallback() {
                @Override
                public void onTracksSelected(boolean isDisabled, Map<TrackGroup, TrackSelectionOverride> overrides) {
                    // Earlier video overrides are cleared first so the new choice replaces them;
                    // an empty map leaves no override at all.
                    DefaultTrackSelector.Parameters.Builder builder = trackSelector.buildUponParameters()
                            .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                            .setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, isDisabled);
                    for (TrackSelectionOverride override : overrides.values()) {
                        builder.addOverride(override);
                    }
                    // Nothing changes until the rebuilt parameters are set back on the selector.
                    trackSelector.setParameters(builder);
                }
            })
                    .setAllowAdaptiveSelections(true)
                    .setShowDisableOption(false)
                    .setIsDisabled(parameters.disabledTrackTypes.contains(C.TRACK_TYPE_VIDEO))
                    .setOverrides(parameters.overrides)
                    .build();
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            // The listener is optional; after recreation it is null and only the fragment's own
            // dismissal runs.
            if (onDismissListener != null) {
                onDismissListener.onDismiss(dialog);
            }
        }
    }
}
