package com.jaltenex.mu80;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.mu80.midi.MIDI;
import com.jaltenex.mu80.model.MultiPart;
import com.jaltenex.mu80.model.PatchDirtyListener;
import com.jaltenex.mu80.service.PreferencesService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.springframework.beans.factory.annotation.Autowired;

public class MainController implements Initializable, PatchDirtyListener {

    private static final Logger LOG = Logger.getLogger(MainController.class.getName());
    @FXML
    private MenuItem saveMenuItem;
    @FXML
    private Menu snapshotsMenu;
    @FXML
    GridPane gridPane;
    @FXML
    private AnchorPane mainAnchorPane;
    @FXML
    AnchorPane progressOverlay;
    @FXML
    ProgressBar progressBar;
    @FXML
    Label progressTitle;
    /**
     * Main stage set at setStage().
     */
    private Stage stage;
    private final List<MultiPart> multiParts = new ArrayList<>();
    /**
     * File of the 16 parts, set by Save As and Open.
     */
    private File file;
    /**
     * true when at least a value has been changed since last file save.
     */
    private boolean dirty;
    @Autowired
    private PreferencesService preferencesService;
    @Autowired
    private MIDI midi;
    @Autowired
    private MainGUIBuilder mainGUIBuilder;
    @Autowired
    private MIDIService midiService;
    @Autowired
    private PreferencesController preferencesController;
    @Autowired
    private MasterParametersController masterParametersController;

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // This runs inside load(), so the stage must already be set by the caller.
        mainGUIBuilder.setStage(getStage());
        mainGUIBuilder.buildAll();
        multiParts.addAll(mainGUIBuilder.getMultiParts());
        multiParts.forEach(oPart -> oPart.setPatchDirtyListener(this));
        newAction(null);
    }

    @FXML
    public void requestBuffer(ActionEvent event) {
        mainGUIBuilder.fetchParts();
    }

    @FXML
    public void sendPatchToEditBuffer(ActionEvent event) {
        // sendSysexMessage keeps only the latest pending message, so each part waits two throttle
        // periods for the timer to take it, away from the JavaFX thread.
        Thread oThread = new Thread(() -> {
            for (MultiPart oPart : multiParts) {
                oPart.sendToEditBuffer();
                try {
                    Thread.sleep(2L * midiService.getThrottlePeriod());
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }, "Send to edit buffer");
        oThread.setDaemon(true);
        oThread.start();
    }

    /**
     * For this synth the patch is the multi it holds.
     */
    @FXML
    public void requestPatch(ActionEvent event) {
        mainGUIBuilder.fetchParts();
    }

    @FXML
    public void storeEditBuffer(ActionEvent event) {
    }

    @FXML
    public void allNotesOFF(ActionEvent event) {
        // Sends on the MIDI channel stored in preferences.
        midiService.allNotesOFF(preferencesService.getMidiChannel());
    }

    @FXML
    public void preferences(ActionEvent event) {
        try {
            FXMLLoader oLoader = new FXMLLoader(getClass().getResource("/fxml/preferences.fxml"));
            // The same injected controller instance is reused each time the dialog is opened.
            oLoader.setController(preferencesController);
            Parent root = oLoader.load();
            final Stage oStage = new Stage();
            // Application modal, so the main window takes no input while the dialog is open.
            oStage.initModality(Modality.APPLICATION_MODAL);
            oStage.setScene(new Scene(root));
            // The controller gets its stage after load() but before show(), so it can close its
            // own window.
            preferencesController.setStage(oStage);
            oStage.show();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    public void newAction(ActionEvent event) {
        //disable save and set title as "untitled"
        saveMenuItem.setDisable(true);
        stage.setTitle("untitled");
        multiParts.forEach(oPart -> oPart.setDirty(false));
    }

    @FXML
    public void save(ActionEvent event) {
        saveFile(file);
    }

    @FXML
    public void saveAs(ActionEvent event) {
        File oFile = newFileChooser().showSaveDialog(stage);
        // the chooser returns null when cancelled
        if (oFile != null) {
            saveFile(oFile);
        }
    }

    @FXML
    public void open(ActionEvent event) {
        File oFile = newFileChooser().showOpenDialog(stage);
        if (oFile != null) {
            openFile(oFile);
        }
    }

    /**
     * Writes the 16 part frames, in part order, to aFile, which becomes the current file.
     */
    void saveFile(File aFile) {
        try (OutputStream oStream = new FileOutputStream(aFile)) {
            for (MultiPart oPart : multiParts) {
                oPart.save(oStream);
            }
            setFile(aFile);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads the 16 part frames of aFile into the parts, which becomes the current file. The grid
     * shows them, and the values that changed go to the synth.
     */
    void openFile(File aFile) {
        try (InputStream oStream = new FileInputStream(aFile)) {
            for (MultiPart oPart : multiParts) {
                oPart.initFromStream(oStream);
            }
            setFile(aFile);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Titles the window with aFile's name and enables Save; the parts are clean.
     */
    private void setFile(File aFile) {
        file = aFile;
        saveMenuItem.setDisable(false);
        stage.setTitle(aFile.getName());
        multiParts.forEach(oPart -> oPart.setDirty(false));
    }

    /**
     * A file chooser starting in the patches folder from the preferences, when that folder exists.
     */
    private FileChooser newFileChooser() {
        FileChooser oFileChooser = new FileChooser();
        File oFolder = new File(preferencesService.getPatchesFolder());
        if (oFolder.isDirectory()) {
            oFileChooser.setInitialDirectory(oFolder);
        }
        return oFileChooser;
    }

    @FXML
    public void quit(ActionEvent event) {
        if (checkSave()) {
            // Platform.exit() leads to MainApp.stop(), which closes the Spring context and exits.
            // The window close button goes through the same checkSave() gate.
            Platform.exit();
        }
    }

    /**
     * Tells whether the application may close.
     *
     * @return always true.
     */
    public boolean checkSave() {
        // Always true for now, so neither quitting nor closing the window is ever vetoed.
        return true;
    }

    @FXML
    public void about(ActionEvent event) {
        try {
            FXMLLoader oLoader = new FXMLLoader(getClass().getResource("/fxml/about.fxml"));
            Parent root = oLoader.load();
            final Stage oStage = new Stage();
            oStage.initModality(Modality.APPLICATION_MODAL);
            oStage.setScene(new Scene(root));
            oStage.show();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    @FXML
    public void masterParameters(ActionEvent event) {
        try {
            FXMLLoader oLoader = new FXMLLoader(getClass().getResource("/fxml/MasterParameters.fxml"));
            oLoader.setController(masterParametersController);
            Parent root = oLoader.load();
            final Stage oStage = new Stage();
            // The stage is given to the controller before show(), as with the preferences dialog.
            masterParametersController.setStage(oStage);
            oStage.initModality(Modality.APPLICATION_MODAL);
            oStage.setScene(new Scene(root));
            oStage.show();
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage aStage) {
        stage = aStage;
    }

    @Override
    public void dirtyChange(boolean aDirty) {
        // Acting only when the state changes keeps repeated calls from stacking markers. For
        // example, "untitled" becomes "untitled *" once, and returns to "untitled" by dropping the
        // last two characters.
        if (dirty != aDirty) {
            String oTitle = stage.getTitle();
            if (aDirty) {
                stage.setTitle(oTitle + " *");
            } else if (oTitle != null && oTitle.endsWith(" *")) {
                // remove the dirty marker once clean again
                stage.setTitle(oTitle.substring(0, oTitle.length() - 2));
            }
            dirty = aDirty;
        }
    }
}
