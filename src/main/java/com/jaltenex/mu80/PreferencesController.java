/*
 * Controller of the preferences dialog, linking its widgets to PreferencesService and MIDIService.
 * initialize fills the device lists from the MIDI service, selects the devices in use, and loads
 * the check boxes, channel, patches folder and throttle from the saved preferences. folderChoice
 * only holds a newly picked folder. ok switches a device only when its name differs from the one
 * in use, saves every setting, updates the throttle period and closes the stage, so setStage must
 * be called before ok.
 */
package com.jaltenex.mu80;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.mu80.service.PreferencesService;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.control.Tooltip;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;
import javafx.util.StringConverter;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;

import org.springframework.beans.factory.annotation.Autowired;

public class PreferencesController implements Initializable
{

    @FXML
    private ChoiceBox<MidiDevice> midiInputChoice;
    @FXML
    private ChoiceBox<MidiDevice> midiOutputChoice;
    @FXML
    private CheckBox loadEditBufferAtStartup;
    @FXML
    private CheckBox knobOnMouseWheel;
    @FXML
    private CheckBox midiDebug;
    @FXML
    private Label folderLabel;
    @FXML
    private Slider midiThrottleSlider;
    @FXML
    private ChoiceBox<Integer> midiChannel;
    /**
     * Stays null until a folder is picked in folderChoice; ok saves it only then, so the
     * previously saved folder survives when none is picked.
     */
    private File patchesFolder;
    private Stage stage;
    @Autowired
    private PreferencesService preferencesService;
    @Autowired
    private MIDIService midiService;

    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The input choice gets the receiver devices and the output choice the transmitter
        // devices, the same pairing ok uses when it sets the current devices back.
        midiService.fillWithReceiverDevices(midiInputChoice.getItems());
        midiService.fillWithTransmitterDevices(midiOutputChoice.getItems());

        // A null current device leaves that choice empty, which ok treats as keeping the present
        // device and saved name.
        if (midiService.getCurrentReceiverDevice() != null) {
            midiInputChoice.getSelectionModel().select(midiService.getCurrentReceiverDevice());
        }
        if (midiService.getCurrentTransmitterDevice() != null) {
            midiOutputChoice.getSelectionModel().select(midiService.getCurrentTransmitterDevice());
        }

        // ChoiceBox only turns items into text, so fromString is never reached from this dialog.
        // With nothing selected, it asks for the text of null.
        StringConverter<MidiDevice> oConverter = new StringConverter<MidiDevice>()
        {
            @Override
            public String toString(MidiDevice object) {
                return object == null ? "" : object.getDeviceInfo().toString();
            }

            @Override
            public MidiDevice fromString(String string) {
                throw new UnsupportedOperationException("Not supported yet.");
            }
        };

        midiInputChoice.setConverter(oConverter);
        midiOutputChoice.setConverter(oConverter);

        loadEditBufferAtStartup.setSelected(true);
        knobOnMouseWheel.setSelected(preferencesService.getKnobOnMouseWheel());
        knobOnMouseWheel.setTooltip(new Tooltip("The scroll action is a little bit more precise than the drag action"));
        loadEditBufferAtStartup.setSelected(preferencesService.getLoadBufferAtStartup());
        midiDebug.setSelected(preferencesService.getMidiDebug());
        midiDebug.setTooltip(new Tooltip("The debug information are put in the console System.out."));

        // Channels 1 to 16 sit at indices 0 to 15, so the saved channel is selected by its 0-based
        // value and ok saves index + 1, e.g. index 9 becomes channel 10; with no selection the
        // index is -1 and 0 is saved.
        ObservableList<Integer> oChannels = FXCollections.observableArrayList(
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16);
        midiChannel.setItems(oChannels);
        midiChannel.getSelectionModel().select(preferencesService.getMidiChannel().toIntFrom0());
        
        // The label starts from the saved folder, showing only its name, with the absolute path in
        // the tooltip.
        File oFile = new File(preferencesService.getPatchesFolder());
        
        setPatchesFolderLabel(oFile.getAbsolutePath(), oFile.getName());
        midiThrottleSlider.setValue(preferencesService.getMidiThrottle());
        midiThrottleSlider.setTooltip(new Tooltip("This value is the minimum interval between two SYSEX sent to the synth.\n"
                + "This prevents the synth of being overloaded with messages.\n"
                + "A value of 50ms is a good starting point."));
    }    

    /**
     * Reads every field and closes the window at the end, so the stage from setStage must be set.
     */
    @FXML
    public void ok(ActionEvent event) throws MidiUnavailableException {
        MidiDevice oInput = midiService.getCurrentReceiverDevice();
        MidiDevice oSelectedInput = midiInputChoice.getSelectionModel().getSelectedItem();
        // With nothing selected, the device and its stored name stay. Devices are compared by
        // name, so picking the device already in use does not switch it again; with no current
        // device, the selected one is opened.
        if (oSelectedInput != null && (oInput == null || !oSelectedInput.getDeviceInfo().getName().equals(oInput.getDeviceInfo().getName()))) {
            midiService.setCurrentReceiverDevice(oSelectedInput);
        }
        MidiDevice oOutput = midiService.getCurrentTransmitterDevice();
        MidiDevice oSelectedOutput = midiOutputChoice.getSelectionModel().getSelectedItem();
        if (oSelectedOutput != null && (oOutput == null || !oSelectedOutput.getDeviceInfo().getName().equals(oOutput.getDeviceInfo().getName()))) {
            midiService.setCurrentTransmitterDevice(oSelectedOutput);
        }
        // Names are saved apart from the switch above, so choosing the device already in use still
        // rewrites its name.
        if (oSelectedInput != null) {
            preferencesService.setMidiInputName(oSelectedInput.getDeviceInfo().getName());
        }
        if (oSelectedOutput != null) {
            preferencesService.setMidiOutputName(oSelectedOutput.getDeviceInfo().getName());
        }
        preferencesService.setLoadBufferAtStartup(loadEditBufferAtStartup.isSelected());
        preferencesService.setKnobOnMouseWheel(knobOnMouseWheel.isSelected());
        preferencesService.setMidiDebug(midiDebug.isSelected());
        preferencesService.setMidiChannel(midiChannel.getSelectionModel().getSelectedIndex() + 1);
        if (patchesFolder != null) {
            preferencesService.setPatchesFolder(patchesFolder.getAbsolutePath());
        }
        // The slider's double value is cut to an int, e.g. 50.8 becomes 50, both for the saved
        // preference and for the service; the service's period is set only when that int differs
        // from its current one.
        preferencesService.setMidiThrottle((int) midiThrottleSlider.getValue());
        if ((int) midiThrottleSlider.getValue() != midiService.getThrottlePeriod()) {
            midiService.setThrottlePeriod((int) midiThrottleSlider.getValue());
        }
        stage.close();
    }

    /**
     * The picked folder is only held in patchesFolder and shown in the label; nothing is saved
     * until ok.
     */
    @FXML
    public void folderChoice(ActionEvent event) {
        DirectoryChooser oFileChooser = new DirectoryChooser();
        oFileChooser.setTitle("Choose patches folder");
        File oFolder = oFileChooser.showDialog(stage);
        // the dialog returns null when cancelled
        if (oFolder != null) {
            patchesFolder = oFolder;
            setPatchesFolderLabel(patchesFolder.getAbsolutePath(), patchesFolder.getName());
        }
    }
    
    private void setPatchesFolderLabel (String aFolderPath, String aFolderName) {
         folderLabel.setText("Patches folder: " + aFolderName);
         folderLabel.setTooltip(new Tooltip(aFolderPath));
    }

    /**
     * Needed before ok, which closes this stage, and used as the owner of the folder dialog.
     */
    public void setStage(Stage aStage) {
        this.stage = aStage;
        stage.setTitle("Preferences");
    }
}
