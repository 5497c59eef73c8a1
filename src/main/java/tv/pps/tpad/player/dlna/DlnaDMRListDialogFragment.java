/*
 * Lists the renderer devices held by PlayerState in a dialog and pauses local playback while the
 * dialog is built. Picking a device swaps "localhost" in the current play URL for the address from
 * StringUtils.getLocalIp, then closes this dialog without resuming the video. It then opens
 * DlnaDMRControllerDialogFragment with the device's udn, name and that URL, and from there the
 * controller handles resuming. Closing the list any other way resumes the local video.
 */
package tv.pps.tpad.player.dlna;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import tv.pps.modules.PpsLog;
import tv.pps.tpad.BaseDialogFragment;
import tv.pps.tpad.PPStvApp;
import tv.pps.tpad.R;
import tv.pps.tpad.player.PPSVideoViewFragment;
import tv.pps.tpad.player.PlayerState;
import tv.pps.tpad.util.StringUtils;

public class DlnaDMRListDialogFragment extends BaseDialogFragment {

    private PlayerState ppsplaydata;

    private PPSVideoViewFragment videoview_fragment;

    private ArrayList<DmrItem> dmr_list;

    private DMRListAdapter dmr_list_adapter;

    private ListView dmr_name_list_view;

    private View view;

    private DlnaManager dlna_manager = PPStvApp.getInstance().getDlnaManager();

    /**
     * Set once a device is picked, so onDismiss leaves the local video paused.
     */
    private boolean dlna_controll_dialog_show = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ppsplaydata = PlayerState.getInstance();
        videoview_fragment = (PPSVideoViewFragment) getFragmentManager()
                .findFragmentByTag("ppsvideoview_fragment");
        if (ppsplaydata != null) {
            dmr_list = ppsplaydata.getDmrDevices();
            PpsLog.info("DLNA_JNI", "dmr_list--->" + dmr_list);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.ppsplayer_dlna_dmr_list, container, false);
        dmr_name_list_view = (ListView) view.findViewById(R.id.dlna_dmr_list);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no device list, no adapter is attached and the list shows nothing.
        if (dmr_list != null) {
            dmr_list_adapter = new DMRListAdapter(this.getActivity(), dmr_list);
            dmr_name_list_view.setAdapter(dmr_list_adapter);
            dmr_name_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    String player_name;
                    String udn;
                    String dlna_uri;
                    DmrItem dmr_item = dmr_list.get(position);
                    if (dmr_item != null) {
                        player_name = dmr_item.getPlayer_name();
                        udn = dmr_item.getUdn();
                        // String.replace swaps every occurrence of "localhost" for the local IP,
                        // so the renderer is given this device's address instead of a loopback
                        // name.
                        dlna_uri = ppsplaydata.getPlayUrl().replace("localhost",
                                StringUtils.getLocalIp());
                        PpsLog.info("DLNA_JNI", "dlna_uri--->" + dlna_uri);
                        if (dlna_manager != null) {
                            // Set before dismiss() so that onDismiss, which reads it, skips
                            // resuming the video.
                            dlna_controll_dialog_show = true;
                            dismiss();
                            openDmrControllerDialogFragment(player_name, udn, dlna_uri);
                        }
                    }
                }
            });
        }
    }

    /**
     * Pauses the local video when the dialog is built; onDismiss undoes this unless a device was
     * picked.
     */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setStyle(STYLE_NO_TITLE, R.style.Theme_Background);
        if (videoview_fragment != null) {
            videoview_fragment.getVideoView().pause();
        }
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public int getTheme() {
        return super.getTheme();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (videoview_fragment != null && !dlna_controll_dialog_show) {
            videoview_fragment.getVideoView().resume();
        }
        super.onDismiss(dialog);
    }

    /**
     * Uses the same "udn", "dmr_name" and "uri" keys that the controller's onCreate reads, and
     * shows the controller under the tag "dmr_control_dialog".
     */
    private void openDmrControllerDialogFragment(String dmr_name, String udn, String uri) {
        DlnaDMRControllerDialogFragment fragment = new DlnaDMRControllerDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("udn", udn);
        arguments.putString("dmr_name", dmr_name);
        arguments.putString("uri", uri);
        fragment.setArguments(arguments);
        fragment.show(getFragmentManager(), "dmr_control_dialog");
    }

}
