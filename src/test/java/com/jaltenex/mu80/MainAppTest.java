/*
 * Starts the whole program once for all tests: a Spring context, the main FXML with its controller
 * on a new stage, and a wait until the first fetch of the parts ends. The tests then edit controls
 * in the parameter grid, fire menu items and dialog buttons, and check either what the synth
 * holds, through the MIDI bean's multi-part request, or what was printed. Context, stage and parts
 * are static and shared, so a test that changes preferences or a part's MIDI sets them back before
 * it ends.
 */
package com.jaltenex.mu80;

import static com.jaltenex.FxTests.fx;
import static com.jaltenex.FxTests.printedBy;
import static com.jaltenex.FxTests.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.mu80.control.CheckBoxControl;
import com.jaltenex.mu80.control.ChoiceControl;
import com.jaltenex.mu80.control.ChoiceItemControl;
import com.jaltenex.mu80.control.KnobControl;
import com.jaltenex.mu80.midi.MIDI;
import com.jaltenex.mu80.model.Bank;
import com.jaltenex.mu80.model.BankParameterModel;
import com.jaltenex.mu80.model.MultiPart;
import com.jaltenex.mu80.model.Voice;
import com.jaltenex.mu80.service.BankService;
import com.jaltenex.mu80.service.PreferencesService;
import com.jaltenex.mu80.service.PreferencesServiceImpl;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.sound.midi.MidiDevice;

import javafx.collections.FXCollections;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.Slider;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The program started as MainApp.start starts it, on the MU80 stand-in. Each test works on parts
 * of its own.
 */
class MainAppTest {

    /**
     * Grid row of the volume knob in every part column.
     */
    private static final int VOLUME_ROW = 11;
    /**
     * Shared by every test; JUnit fixes no test order, so edits one test makes stay visible to the
     * next.
     */
    private static AnnotationConfigApplicationContext context;
    private static MainController controller;
    private static Stage stage;
    private static MIDI midi;
    private static String startTitle;

    @BeforeAll
    static void start() throws Exception {
        // Clears the preference node named after PreferencesServiceImpl before the context is
        // built, so values left by earlier runs don't reach the beans that read them at startup.
        Preferences.userRoot().node(PreferencesServiceImpl.class.getName()).clear();
        context = new AnnotationConfigApplicationContext(SpringConfig.class);
        controller = context.getBean(MainController.class);
        midi = context.getBean(MIDI.class);
        fx(() -> {
            stage = new Stage();
            controller.setStage(stage);
            // The controller is set before load(), so the loaded nodes, such as gridPane and
            // progressOverlay, are bound to this bean's fields.
            FXMLLoader oLoader = new FXMLLoader(MainApp.class.getResource("/fxml/main.fxml"));
            oLoader.setController(controller);
            stage.setScene(new Scene(oLoader.load()));
            stage.show();
            return null;
        });
        // The tests need the fetched values, so start blocks until the fetch is over.
        waitForFetch();
        // Read right after start, before any test edits a part and marks the title.
        startTitle = fx(() -> stage.getTitle());
    }

    private static void waitForFetch() throws Exception {
        // The progress overlay stays visible while the parts are fetched; the wait fails after 30
        // seconds.
        assertTrue(waitFor(() -> !controller.progressOverlay.isVisible(), 30));
    }

    /**
     * The grid node of part aColumn (0: the labels) at aRow.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Node> T node(int aColumn, int aRow) throws Exception {
        // Column 0 holds the row labels and columns 1 to 16 hold the parts; get() throws when no
        // node sits at that cell.
        return (T) fx(() -> controller.gridPane.getChildren().stream()
                .filter(oNode -> GridPane.getColumnIndex(oNode) == aColumn && GridPane.getRowIndex(oNode) == aRow)
                .findFirst().get());
    }

    /**
     * The byte at aIndex of part aPart as the stand-in holds it.
     */
    private static int synth(int aPart, int aIndex) {
        // Asks the synth for the part anew each time. aIndex counts from byte 9 of the reply, so
        // aIndex 0x0B reads byte 20.
        return midi.requestMultiPart(aPart).get().getMessage()[9 + aIndex];
    }

    private static int volume(int aPart) throws Exception {
        KnobControl oKnob = node(aPart, VOLUME_ROW);
        return fx(() -> oKnob.valueProperty().get());
    }

    private static void setVolume(int aPart, int aValue) throws Exception {
        KnobControl oKnob = node(aPart, VOLUME_ROW);
        fx(() -> oKnob.setValue(aValue));
    }

    private static void fireMenuItem(String aText) throws Exception {
        fx(() -> {
            // Searches only the items directly inside each menu of the bar; get() throws if no
            // item has that text.
            MenuBar oMenuBar = (MenuBar) stage.getScene().getRoot().lookup(".menu-bar");
            oMenuBar.getMenus().stream().flatMap(oMenu -> oMenu.getItems().stream())
                    .filter(oItem -> aText.equals(oItem.getText())).findFirst().get().fire();
            return null;
        });
    }

    private static Stage window(String aTitle) throws Exception {
        // The window may appear only after the menu action returns, so this polls for up to 30
        // seconds before picking the first stage with that title.
        assertTrue(waitFor(() -> Window.getWindows().stream().anyMatch(oWindow -> oWindow instanceof Stage
                && aTitle.equals(((Stage) oWindow).getTitle())), 30));
        return fx(() -> (Stage) Window.getWindows().stream().filter(oWindow -> oWindow instanceof Stage
                && aTitle.equals(((Stage) oWindow).getTitle())).findFirst().get());
    }

    @Test
    void startShowsTheSynthParts() throws Exception {
        // There are 42 rows, 0 to 41, as the last label shows, in the label column and in each of
        // the 16 part columns.
        assertEquals(42 + 16 * 42, (int) fx(() -> controller.gridPane.getChildren().size()));
        assertEquals("Bend LFO AMod", ((Label) node(0, 41)).getText());
        assertEquals(100, volume(1));
        ChoiceItemControl<Bank> oBank = node(10, 2);
        ChoiceItemControl<Voice> oVoice = node(10, 3);
        KnobControl oChannel = node(10, 5);
        ChoiceControl<String> oMode = node(10, 8);
        // Part 10 starts as a drum part: drum bank, standard kit and drum mode.
        assertEquals("Drum kits", fx(() -> oBank.getValue().getName()));
        assertEquals("Standard Kit", fx(() -> oVoice.getValue().getName()));
        assertEquals(9, (int) fx(() -> oChannel.valueProperty().get()));
        assertEquals("Drum", fx(() -> oMode.getValue()));
        assertEquals("untitled", startTitle);
    }

    @Test
    void editSendsTheParameterChangeAndMarksTheTitle() throws Exception {
        setVolume(6, 90);
        KnobControl oDetune = node(6, 10);
        fx(() -> oDetune.setValue(-1));
        // Byte 0x0B of the part holds its volume; the knob change reached the synth at once.
        assertEquals(90, synth(6, 0x0B));
        // detune 127 goes out as its two nibbles
        assertEquals(7, synth(6, 0x09));
        assertEquals(15, synth(6, 0x0A));
        // Any edit marks the title with " *".
        assertTrue(fx(() -> stage.getTitle()).endsWith(" *"));
    }

    @Test
    void bankChangeGoesToThePartChannelOnly() throws Exception {
        ChoiceItemControl<Bank> oBank = node(5, 2);
        ChoiceItemControl<Voice> oVoice = node(5, 3);
        fx(() -> {
            // Index 2 of the bank list puts 127 into byte 1 of part 5, while part 6 keeps 0.
            oBank.getSelectionModel().select(2);
            return null;
        });
        assertEquals(127, synth(5, 1));
        assertEquals(0, synth(6, 1));
        assertEquals("Room Kit", fx(() -> oVoice.getItems().get(2).getName()));
        // a kit is kept after a fetch, though it does not stand at the index of its program
        fx(() -> {
            oVoice.getSelectionModel().select(2);
            return null;
        });
        // Request buffer reads the parts back, and the chosen kit must survive it; byte 3 holds
        // program 8 for the kit at list index 2.
        fireMenuItem("Request buffer");
        waitForFetch();
        assertEquals("Room Kit", fx(() -> oVoice.getValue().getName()));
        assertEquals(8, synth(5, 3));

        // a bank choice built on a part that holds a drum bank starts on that bank
        MultiPart oPart = new MultiPart(1);
        // Byte 1 at 127 is the value the bank choice wrote for the drum bank above.
        oPart.setValueAtIndex(127, 1);
        BankService oBanks = context.getBean(BankService.class);
        // A fresh bank choice over that part, outside the grid.
        ChoiceItemControl<Bank> oDrums = fx(() -> new ChoiceItemControl<>(
                FXCollections.observableArrayList(oBanks.getBanks()), new BankParameterModel(oBanks, oPart, 0x08, 0)));
        assertEquals("Drum kits", fx(() -> oDrums.getValue().getName()));
    }

    @Test
    void drumModeSwitchesBanksAndRandomPanDisablesPan() throws Exception {
        ChoiceControl<String> oMode = node(7, 8);
        ChoiceItemControl<Bank> oBank = node(7, 2);
        ChoiceItemControl<Voice> oVoice = node(7, 3);
        fx(() -> {
            // DrumS1 narrows the bank list to two entries and moves the part onto the drum bank
            // and its standard kit; going back to Normal puts it on GM.
            oMode.getSelectionModel().select("DrumS1");
            return null;
        });
        assertEquals(2, (int) fx(() -> oBank.getItems().size()));
        assertEquals("Drum kits", fx(() -> oBank.getValue().getName()));
        assertEquals("Standard Kit", fx(() -> oVoice.getValue().getName()));
        fx(() -> {
            oMode.getSelectionModel().select("Normal");
            return null;
        });
        assertEquals("GM", fx(() -> oBank.getValue().getName()));

        CheckBoxControl oRandomPan = node(7, 14);
        KnobControl oPan = node(7, 15);
        // Pan is set to 20 first, so the later check shows that random pan resets it.
        fx(() -> oPan.setValue(20));
        fx(() -> {
            oRandomPan.setSelected(true);
            return null;
        });
        // With random pan on, the pan knob is disabled and byte 0x0E holds 0.
        assertTrue(fx(() -> oPan.isDisabled()));
        assertEquals(0, synth(7, 0x0E));
        fx(() -> {
            oRandomPan.setSelected(false);
            return null;
        });
        assertFalse(fx(() -> oPan.isDisabled()));
        // Switching random pan off re-enables pan at 0, which is sent as 0x40. A knob value v goes
        // out as 0x40 + v, so 3 becomes 0x43.
        assertEquals(0, (int) fx(() -> oPan.valueProperty().get()));
        assertEquals(0x40, synth(7, 0x0E));
    }

    @Test
    void requestBufferReadsThePartsAgain() throws Exception {
        // Part index 2 is the third part, as volume(3) shows; the value goes straight to the
        // synth, so only the fetch can bring it to the knob.
        midi.sendParameter(0x08, 2, 0x0B, 33);
        fireMenuItem("Request buffer");
        waitForFetch();
        assertEquals(33, volume(3));
    }

    @Test
    void requestBufferThatFailsShowsThePartsReadSoFar() throws Exception {
        // The sixteenth part gets a MIDI proxy whose every call throws, so the fetch fails on the
        // last part.
        MultiPart oLast = context.getBean(MainGUIBuilder.class).getMultiParts().get(15);
        oLast.setMidi((MIDI) Proxy.newProxyInstance(MIDI.class.getClassLoader(), new Class<?>[] {MIDI.class},
                (oProxy, oMethod, oArgs) -> {
                    throw new IllegalStateException("MIDI read error");
                }));
        // Part 15 is set on the synth beforehand; after the failed fetch, its knob must still show
        // 44, read before the failure.
        midi.sendParameter(0x08, 14, 0x0B, 44);
        try {
            fireMenuItem("Request buffer");
            waitForFetch();
            assertEquals(44, volume(15));
        } finally {
            // Puts the shared MIDI back, or every later fetch would fail on part 16.
            oLast.setMidi(midi);
        }
    }

    @Test
    void partSwitchedOffStaysOffAfterRequestBuffer() throws Exception {
        CheckBoxControl oOff = node(11, 4);
        fx(() -> {
            // Switching part 11 off puts 0x7F into its byte 0x04, the byte that otherwise holds
            // the channel; the check box must stay selected after the fetch.
            oOff.setSelected(true);
            return null;
        });
        fireMenuItem("Request buffer");
        waitForFetch();
        assertEquals(0x7F, synth(11, 0x04));
        assertTrue(fx(() -> oOff.isSelected()));
    }

    @Test
    void saveAsAndOpenRoundTrip(@TempDir File aFolder) throws Exception {
        File oFile = new File(aFolder, "multi.mu80p");
        setVolume(2, 77);
        fx(() -> {
            // After saveFile, the stage title is the file name with no mark.
            controller.saveFile(oFile);
            return null;
        });
        // The file holds one 52-byte frame per part, the same length as a part request reply.
        assertEquals(16 * 52, Files.size(oFile.toPath()));
        assertEquals("multi.mu80p", fx(() -> stage.getTitle()));
        setVolume(2, 20);
        assertEquals("multi.mu80p *", fx(() -> stage.getTitle()));
        fx(() -> {
            // Opening brings 77 back to the knob and to the synth, and clears the mark.
            controller.openFile(oFile);
            return null;
        });
        assertEquals(77, volume(2));
        assertEquals(77, synth(2, 0x0B));
        assertEquals("multi.mu80p", fx(() -> stage.getTitle()));
    }

    @Test
    void openKeepsTheKitOfADrumPart(@TempDir File aFolder) throws Exception {
        File oFile = new File(aFolder, "drums.mu80p");
        ChoiceControl<String> oMode = node(12, 8);
        ChoiceItemControl<Bank> oBank = node(12, 2);
        ChoiceItemControl<Voice> oVoice = node(12, 3);
        // Saves part 12 as a drum part on kit index 2, switches it to Normal, then opens the file
        // again.
        fx(() -> {
            oMode.getSelectionModel().select("Drum");
            oVoice.getSelectionModel().select(2);
            controller.saveFile(oFile);
            oMode.getSelectionModel().select("Normal");
            controller.openFile(oFile);
            return null;
        });
        assertEquals("Drum kits", fx(() -> oBank.getValue().getName()));
        assertEquals("Room Kit", fx(() -> oVoice.getValue().getName()));
        // Opening restores the drum bank byte 127 and program 8 of the Room Kit.
        assertEquals(127, synth(12, 1));
        assertEquals(8, synth(12, 3));
        assertEquals("drums.mu80p", fx(() -> stage.getTitle()));
    }

    @Test
    void openKeepsTheFileChannelAndPanOverReceiveOffAndRandomPan(@TempDir File aFolder) throws Exception {
        File oFile = new File(aFolder, "offpan.mu80p");
        CheckBoxControl oOff = node(13, 4);
        KnobControl oChannel = node(13, 5);
        CheckBoxControl oRandomPan = node(13, 14);
        KnobControl oPan = node(13, 15);
        CheckBoxControl oOtherRandomPan = node(14, 14);
        KnobControl oOtherPan = node(14, 15);
        // The saved state has part 13 on channel 2 with pan 3 and part 14 on random pan; the
        // screen is then changed the other way round before opening.
        fx(() -> {
            oChannel.setValue(2);
            oPan.setValue(3);
            oOtherRandomPan.setSelected(true);
            controller.saveFile(oFile);
            oOff.setSelected(true);
            oRandomPan.setSelected(true);
            oOtherRandomPan.setSelected(false);
            oOtherPan.setValue(3);
            controller.openFile(oFile);
            return null;
        });
        // The file's channel 2 and pan 3 win over the receive-off and random pan set after saving,
        // and part 14 returns to random pan with its pan disabled.
        assertEquals(2, (int) fx(() -> oChannel.valueProperty().get()));
        assertEquals(2, synth(13, 0x04));
        assertEquals(3, (int) fx(() -> oPan.valueProperty().get()));
        assertEquals(0x43, synth(13, 0x0E));
        assertTrue(fx(() -> oOtherRandomPan.isSelected() && oOtherPan.isDisabled()));
        assertEquals(0, synth(14, 0x0E));
    }

    @Test
    void sendToEditBufferSendsAllParts() throws Exception {
        // With sending off, the volume edits change only the grid, so the synth still holds 100
        // for part 4.
        midi.setSenderEnable(false);
        setVolume(4, 55);
        setVolume(16, 56);
        midi.setSenderEnable(true);
        assertEquals(100, synth(4, 0x0B));
        fireMenuItem("Send to edit buffer");
        // Sends are spaced by the throttle period, so this waits 32 periods plus a second before
        // reading the synth.
        Thread.sleep(16 * 2 * MIDIService.THROTTLE_DEFAULT_PERIOD + 1000);
        assertEquals(55, synth(4, 0x0B));
        assertEquals(56, synth(16, 0x0B));
        // The drum bank of part 10 goes out as well.
        assertEquals(127, synth(10, 1));
    }

    @Test
    void allNotesOffGoesOnThePreferencesChannel() throws Exception {
        // Channel 12 is 11 counted from 0, so the control change status byte is B0 + 0B = BB; 7B
        // is controller 123, All Notes Off in the MIDI standard.
        context.getBean("preferencesService", PreferencesService.class).setMidiChannel(12);
        String oPrinted = printedBy(() -> fx(() -> {
            controller.allNotesOFF(null);
            return null;
        }));
        assertTrue(oPrinted.contains("MU80 stand-in got: BB 7B 00"), oPrinted);
    }

    @Test
    @SuppressWarnings("unchecked")
    void preferencesDialogStoresItsValues() throws Exception {
        // Fetched by bean name.
        PreferencesService oPreferences = context.getBean("preferencesService", PreferencesService.class);
        fireMenuItem("Preferences...");
        Stage oDialog = window("Preferences");
        fx(() -> {
            Parent oRoot = oDialog.getScene().getRoot();
            assertEquals("MU80 stand-in",
                    ((ChoiceBox<MidiDevice>) oRoot.lookup("#midiInputChoice")).getValue().getDeviceInfo().getName());
            // nothing chosen: the input device and its name stay
            ((ChoiceBox<?>) oRoot.lookup("#midiInputChoice")).getSelectionModel().clearSelection();
            ((ChoiceBox<?>) oRoot.lookup("#midiChannel")).getSelectionModel().select(4);
            ((Slider) oRoot.lookup("#midiThrottleSlider")).setValue(120);
            ((CheckBox) oRoot.lookup("#loadEditBufferAtStartup")).setSelected(false);
            ((CheckBox) oRoot.lookup("#midiDebug")).setSelected(true);
            // OK is fired after every field is set; the dialog must then store the values and
            // close.
            oRoot.lookupAll(".button").stream().map(oNode -> (Button) oNode)
                    .filter(oButton -> "OK".equals(oButton.getText())).findFirst().get().fire();
            return null;
        });
        // Index 4 of the channel choice is channel 5, so the list starts at 1.
        assertEquals(5, oPreferences.getMidiChannel().toInt());
        assertEquals(120, oPreferences.getMidiThrottle());
        assertFalse(oPreferences.getLoadBufferAtStartup());
        assertEquals("MU80 stand-in", oPreferences.getMidiOutputName());
        // The slider value reaches the running MIDI service too, not only the stored preference.
        assertEquals(120, context.getBean(MIDIService.class).getThrottlePeriod());
        assertFalse(fx(() -> oDialog.isShowing()));
        // With debug on, sends are printed. In this frame, 07 is the eighth part counted from 0,
        // 0B is the volume byte and 32 is 50.
        assertTrue(printedBy(() -> {
            setVolume(8, 50);
            return null;
        }).contains("Sent: F0 43 10 4C 08 07 0B 32 F7"));
        fireMenuItem("Preferences...");
        Stage oAgain = window("Preferences");
        // Reopened, the dialog shows the stored channel 5.
        assertEquals(5, (int) fx(() -> ((ChoiceBox<Integer>) oAgain.getScene().getRoot().lookup("#midiChannel")).getValue()));
        fx(() -> {
            oAgain.close();
            return null;
        });
        // Restores debug, throttle and load-at-startup, so later tests run with the defaults.
        oPreferences.setMidiDebug(false);
        oPreferences.setMidiThrottle(MIDIService.THROTTLE_DEFAULT_PERIOD);
        context.getBean(MIDIService.class).setThrottlePeriod(MIDIService.THROTTLE_DEFAULT_PERIOD);
        oPreferences.setLoadBufferAtStartup(true);
    }

    @Test
    void masterParametersSendsTheFrameWithItsChecksum() throws Exception {
        fireMenuItem("Master parameters...");
        Stage oDialog = window("Global parameters");
        String oPrinted = printedBy(() -> {
            fx(() -> {
                ((Button) oDialog.getScene().getRoot().lookupAll(".button").stream()
                        .filter(oNode -> "Send".equals(((Button) oNode).getText())).findFirst().get()).fire();
                return null;
            });
            // Waits a few throttle periods so the throttled frame is printed before the capture
            // ends.
            Thread.sleep(4 * MIDIService.THROTTLE_DEFAULT_PERIOD);
            return null;
        });
        // no master data came back: the frame holds 03 03 and zeros, so its checksum is 7D
        assertTrue(oPrinted.contains("MU80 stand-in got: F0 10 06 03 03 00"), oPrinted);
        assertTrue(oPrinted.contains(" 7D F7"), oPrinted);
        fx(() -> {
            oDialog.close();
            return null;
        });
    }

    @Test
    void aboutShowsTheProgram() throws Exception {
        // Counts the windows first, so the About window is the one added; the check then looks for
        // a label mentioning multi parts.
        int oWindows = fx(() -> Window.getWindows().size());
        fireMenuItem("About");
        assertTrue(waitFor(() -> Window.getWindows().size() == oWindows + 1, 10));
        assertTrue(fx(() -> Window.getWindows().stream().anyMatch(oWindow -> oWindow.getScene().getRoot()
                .lookupAll(".label").stream().anyMatch(oLabel -> String.valueOf(((Label) oLabel).getText()).contains("multi parts")))));
    }
}
