/*
 * Builds the JavaFX grid that edits sixteen multi parts. Column 0 holds parameter names, and each
 * part gets a column with one control per parameter. Each control is bound to a ParameterModel
 * that addresses block 0x08, the part's zero-based index and a parameter offset. buildAll lays out
 * the labels, creates the MultiPart objects and builds every column, then either runs fetchParts
 * or hides the progress overlay. fetchParts fills each part on a background Service task, then
 * notifies the parts' listeners on the FX thread so the controls show the values. Change listeners
 * tie the bank, voice, part-mode and pan controls of one column together.
 */
package com.jaltenex.mu80;

import com.jaltenex.javafx.controls.Knob;
import com.jaltenex.midi.MIDIService;
import com.jaltenex.mu80.control.CheckBoxControl;
import com.jaltenex.mu80.control.CheckControl;
import com.jaltenex.mu80.control.ChoiceControl;
import com.jaltenex.mu80.control.ChoiceItem;
import com.jaltenex.mu80.control.ChoiceItemControl;
import com.jaltenex.mu80.control.KnobControl;
import com.jaltenex.mu80.control.SliderControl;
import com.jaltenex.mu80.midi.MIDI;
import com.jaltenex.mu80.model.Bank;
import com.jaltenex.mu80.model.BankParameterModel;
import com.jaltenex.mu80.model.DetuneParameterModel;
import com.jaltenex.mu80.model.MultiPart;
import com.jaltenex.mu80.model.PanRandomParameterModel;
import com.jaltenex.mu80.model.PanSignedParameterModel;
import com.jaltenex.mu80.model.ParameterModel;
import com.jaltenex.mu80.model.ReceiveChannelOFFParameterModel;
import com.jaltenex.mu80.model.SignedParameterModel;
import com.jaltenex.mu80.model.ValueMapper;
import com.jaltenex.mu80.model.Voice;
import com.jaltenex.mu80.service.BankService;
import com.jaltenex.mu80.service.PreferencesService;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.springframework.beans.factory.annotation.Autowired;

public class MainGUIBuilder {

	static final ObservableList<String> LFO_WAVE_SHAPES = FXCollections
			.observableArrayList("Triangle", "Up sawtooth", "Down sawtooth", "Square", "Random", "Noise", "Sampled");

	static final ObservableList<String> MODULATION_SOURCES = FXCollections.observableArrayList("None", "Envelope 1",
			"Envelope 2", "Envelope 3", "LFO 1", "LFO 2", "Vibrato", "Ramp 1", "Ramp 2", "Keyboard", "Portamento",
			"Tracking generator", "Keyboard gate", "Velocity", "Release velocity", "Pressure", "Pedal 1", "Pedal 2",
			"Pitch bend", "Lever 2", "Lever 3");

	private static final ObservableList<String> modulationDestinations = FXCollections.observableArrayList("None",
			"DCO1 Frequency", "DCO1 Pulse width", "DCO1 Waveshape", "DCO2 Frequency", "DCO2 Pulse width",
			"DCO2 Waveshape", "Mix level", "VCF FM Amount", "VCF Frequency", "VCF Resonance", "VCA1 Level",
			"VCA2 Level", "Envelope1 Delay", "Envelope1 Attack", "Envelope1 Decay", "Envelope1 Release",
			"Envelope1 Amplitude", "Envelope2 Delay", "Envelope2 Attack", "Envelope2 Decay", "Envelope2 Release",
			"Envelope2 Amplitude", "Envelope3 Delay", "Envelope3 Attack", "Envelope3 Decay", "Envelope3 Release",
			"Envelope3 Amplitude", "LFO1 Speed", "LFO1 Amplitude", "LFO2 Speed", "LFO2 Amplitude", "Portamento Time");

	private static final ObservableList<String> LFO_TRIGGERS = FXCollections.observableArrayList("None", "Single",
			"Patch", "External");

	private static final ObservableList<String> MONO_POLY = FXCollections.observableArrayList("Mono", "Poly");

	private static final ObservableList<String> KEY_ON_ASSIGN = FXCollections.observableArrayList("Single", "Multi",
			"Inst");

	/**
	 * Every entry except Normal begins with "Drum", which the part-mode listener tests with
	 * startsWith to choose the drum bank list.
	 */
	private static final ObservableList<String> PART_MODE = FXCollections.observableArrayList("Normal", "Drum",
			"DrumS1", "DrumS2", "DrumS3", "DrumS4");

	private static final ObservableList<String> NOTE_SHIFT_VALUES = FXCollections.observableArrayList();
	
	private static final ValueMapper NOTE_SHIFT_MAPPER = new ValueMapper();
	
	// Displayed note shifts -24..+24 map to parameter values 40..88 (64 = no shift)
	static {
		// The 49 steps cover -24 to +24 inclusive; for example i = 30 is shown as "6" and maps to
		// parameter value 70.
		for (int i = 0; i < 49; i++) {
			NOTE_SHIFT_VALUES.add("" + (i - 24));
			NOTE_SHIFT_MAPPER.addMapping(i, i + 40);
		}
	}

	@Autowired
	private PreferencesService preferencesService;

	@Autowired
	private MIDI midi;

	@Autowired
	private MIDIService midiService;

	@Autowired
	private BankService bankService;

	@Autowired
	private MainController mainController;

	/**
	 * Cleared and refilled by buildAll in part order 1 to 16; the fetch task iterates it on its
	 * background thread and the fetch handlers iterate it again on the FX thread.
	 */
	private List<MultiPart> multiParts = new ArrayList<>();

	private Stage stage;

	List<MultiPart> getMultiParts() {
		return multiParts;
	}

	public void setStage(Stage stage) {
		this.stage = stage;
	}

	/**
	 * Attaches the MIDI object to the model before the control is built, so the model has it from
	 * the start; the mouse-wheel preference is read at build time only.
	 */
	private KnobControl newKnobControl(String aTitle, int aMin, int aMax, ParameterModel aParameterModel) {
		aParameterModel.setMidi(midi);
		KnobControl oKnobControl = new KnobControl(aTitle, aMin, aMax, aParameterModel);
		oKnobControl.setUseMouseWheel(preferencesService.getKnobOnMouseWheel());
		return oKnobControl.build();
	}

	/**
	 * Same as newKnobControl but passes false as the extra constructor argument and gives the
	 * control a minimum width of 50; every numeric cell of a part column is made here.
	 */
	private KnobControl newTextValueControl(String aTitle, int aMin, int aMax, ParameterModel aParameterModel) {
		aParameterModel.setMidi(midi);
		KnobControl oKnobControl = new KnobControl(aTitle, aMin, aMax, aParameterModel, false);
		oKnobControl.setUseMouseWheel(preferencesService.getKnobOnMouseWheel());
		oKnobControl.setMinWidth(50);
		return oKnobControl.build();
	}

	/**
	 * Each of the factories below sets the MIDI object on the model before wrapping it; the
	 * controls built directly in buildMultiPart have to do this themselves.
	 */
	private CheckControl newCheckControl(String aTitle, ParameterModel aParameterModel) {
		aParameterModel.setMidi(midi);
		return new CheckControl(aTitle, aParameterModel);
	}

	private <T> ChoiceControl<T> newChoiceControl(ObservableList<T> items, ParameterModel aParameterModel) {
		aParameterModel.setMidi(midi);
		return new ChoiceControl<T>(items, aParameterModel);
	}

	private <T extends ChoiceItem> ChoiceItemControl<T> newChoiceItemControl(ObservableList<T> items,
			ParameterModel aParameterModel) {
		aParameterModel.setMidi(midi);
		return new ChoiceItemControl<T>(items, aParameterModel);
	}

	private SliderControl newSliderControl(int aMin, int aMax, ParameterModel aParameterModel) {
		aParameterModel.setMidi(midi);
		return new SliderControl(aMin, aMax, aParameterModel);
	}

	/**
	 * The labels are added top to bottom in the same order as the rows in buildMultiPart; a new
	 * parameter needs a label here and a control there at the same row position, or the columns
	 * shift against their names.
	 */
	void buildAll() {
		int row = 0;
		int col = 0;

		mainController.gridPane.add(new Label("Part"), col, row++);
		mainController.gridPane.add(new Label("Reserve"), col, row++);
		mainController.gridPane.add(new Label("Bank"), col, row++);
		mainController.gridPane.add(new Label("Prog"), col, row++);
		mainController.gridPane.add(new Label("Receive OFF"), col, row++);
		mainController.gridPane.add(new Label("Rcv chan"), col, row++);
		mainController.gridPane.add(new Label("Poly"), col, row++);
		mainController.gridPane.add(new Label("Key on assign"), col, row++);
		mainController.gridPane.add(new Label("Mode"), col, row++);
		mainController.gridPane.add(new Label("Note shift"), col, row++);
		mainController.gridPane.add(new Label("Detune"), col, row++);
		mainController.gridPane.add(new Label("Volume"), col, row++);
		mainController.gridPane.add(new Label("Vel depth"), col, row++);
		mainController.gridPane.add(new Label("Vel offset"), col, row++);
		mainController.gridPane.add(new Label("Pan random"), col, row++);
		mainController.gridPane.add(new Label("Pan"), col, row++);
		mainController.gridPane.add(new Label("Note low"), col, row++);
		mainController.gridPane.add(new Label("Note hi"), col, row++);
		mainController.gridPane.add(new Label("Dry"), col, row++);
		mainController.gridPane.add(new Label("Chorus"), col, row++);
		mainController.gridPane.add(new Label("Reverb"), col, row++);
		mainController.gridPane.add(new Label("Variation"), col, row++);
		mainController.gridPane.add(new Label("Vib rate"), col, row++);
		mainController.gridPane.add(new Label("Vib depth"), col, row++);
		mainController.gridPane.add(new Label("Vib delay"), col, row++);
		mainController.gridPane.add(new Label("Filter freq"), col, row++);
		mainController.gridPane.add(new Label("Filter res"), col, row++);
		mainController.gridPane.add(new Label("EG Attack"), col, row++);
		mainController.gridPane.add(new Label("EG Decay"), col, row++);
		mainController.gridPane.add(new Label("EG Rel"), col, row++);
		mainController.gridPane.add(new Label("MW Pitch"), col, row++);
		mainController.gridPane.add(new Label("MW Filter"), col, row++);
		mainController.gridPane.add(new Label("MW Amp"), col, row++);
		mainController.gridPane.add(new Label("MW LFO PMod"), col, row++);
		mainController.gridPane.add(new Label("MW LFO FMod"), col, row++);
		mainController.gridPane.add(new Label("MW LFO AMod"), col, row++);
		mainController.gridPane.add(new Label("Bend Pitch"), col, row++);
		mainController.gridPane.add(new Label("Bend Filter"), col, row++);
		mainController.gridPane.add(new Label("Bend Amp"), col, row++);
		mainController.gridPane.add(new Label("Bend LFO PMod"), col, row++);
		mainController.gridPane.add(new Label("Bend LFO FMod"), col, row++);
		mainController.gridPane.add(new Label("Bend LFO AMod"), col, row++);

		// Emptied first so that the list holds only the sixteen parts built by this call.
		multiParts.clear();

		// The part number doubles as the grid column, so part 1 sits in column 1 next to the
		// labels in column 0.
		for (int part = 1; part <= 16; part++) {
			MultiPart multiPart = new MultiPart(part);
			multiPart.setMidi(midi);
			multiPart.setMidiService(midiService);
			multiParts.add(multiPart);

			buildMultiPart(mainController.gridPane, multiPart);
		}

		// Without a fetch, the overlay is hidden here; otherwise the fetch handlers hide it when
		// the task ends.
		if (preferencesService.getLoadBufferAtStartup())
			fetchParts();
		else
			mainController.progressOverlay.setVisible(false);
	}

	void fetchParts() {
		// Both the service and the MIDI object get their send flags set to true before the task
		// starts, and nothing in this class sets them back.
		midiService.setMidiSentEnabled(true);
		midi.setSenderEnable(true);
		// A new Service per call: a JavaFX Service can only be started from the READY state, which
		// a fresh instance is in.
		FetchPatchService fetchPatchService = new FetchPatchService();

		fetchPatchService.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				// JavaFX runs Service handlers on the FX application thread, so the controls are
				// updated here rather than from the background task that filled the parts.
				for (MultiPart multiPart : multiParts) {
					multiPart.notifyAllListeners();
					// the controls wrote the fetched values back: the part is as the synth holds it
					multiPart.setDirty(false);
				}
				mainController.progressOverlay.setVisible(false);
			}
		});
		// A part whose read throws ends the task: the error is logged and the parts read so far are
		// shown.
		fetchPatchService.setOnFailed(new EventHandler<WorkerStateEvent>() {
			@Override
			public void handle(WorkerStateEvent event) {
				Logger.getLogger(MainGUIBuilder.class.getName()).log(Level.SEVERE, null, fetchPatchService.getException());
				// Parts filled before the failure are shown; unlike the success path, their dirty
				// flags are left as they are.
				multiParts.forEach(MultiPart::notifyAllListeners);
				mainController.progressOverlay.setVisible(false);
			}
		});

		mainController.progressTitle.setText("Fetching parts...");
		// The bar follows the updateProgress calls made by the task, one step per part.
		mainController.progressBar.progressProperty().bind(fetchPatchService.progressProperty());
		mainController.progressOverlay.setVisible(true);
		fetchPatchService.start();

	}

	/**
	 * Its String result is always empty; only the progress and the succeeded or failed state are
	 * used.
	 */
	class FetchPatchService extends Service<String> {

		@Override
		protected Task<String> createTask() {

			return new Task<String>() {

				@Override
				protected String call() throws Exception {
					// Starting at 1 makes the first update 1/16 and the last 16/16, so the bar is
					// full once every part has been handled.
					long count = 1;
					for (MultiPart multiPart : multiParts) {
						// When initFromCurrentBuffer returns false, the part is set up by
						// initFromInit instead; an exception from either ends the task.
						if (!multiPart.initFromCurrentBuffer())
							multiPart.initFromInit();

						updateProgress(count++, multiParts.size());
					}

					return "";
				}
			};
		}
	}

	/**
	 * One column per part; every model uses block 0x08 and the zero-based part index, for example
	 * part 3 has index 2 and sits in column 3. Rows must stay in the order of the labels in
	 * buildAll.
	 */
	void buildMultiPart(GridPane gridPane, MultiPart multiPart) {
		int partIndex = multiPart.getPartNumber() - 1;
		int block = 0x08;
		int row = 0;
		int col = multiPart.getPartNumber();

		Label partLabel = new Label("" + multiPart.getPartNumber());
		partLabel.getStyleClass().add("partNumber");
		gridPane.add(partLabel, col, row++);
		// Reserve row, offset 0x00, edited in the range 0 to 32.
		gridPane.add(newTextValueControl(null, 0, 32, new ParameterModel(multiPart, block, partIndex, 0x00)), col,
				row++);

		BankParameterModel bankParameterModel = new BankParameterModel(bankService, multiPart, block, partIndex);
		// A separate list per part, because the part-mode listener swaps its content between voice
		// banks and drum banks for this column only.
		ObservableList<Bank> banks = FXCollections.observableArrayList(bankService.getBanks());
		ChoiceItemControl<Bank> bankChoiceControl = newChoiceItemControl(banks, bankParameterModel);			
		gridPane.add(bankChoiceControl, col, row++);

		// The voice list starts from the bank the model reports through getMsb and getLsb at build
		// time; the bank listener replaces it later.
		ObservableList<Voice> bankVoices = FXCollections.observableArrayList(bankService.getVoices(bankParameterModel.getMsb(), bankParameterModel.getLsb()));
		ParameterModel voiceParameterModel = 
				new ParameterModel(multiPart, block, partIndex, 0x03);
		ChoiceItemControl<Voice> voiceChoiceControl = newChoiceItemControl(bankVoices, voiceParameterModel);
		gridPane.add(voiceChoiceControl, col, row++);
		
		// When a bank is chosen, the voice list becomes that bank's voices and the part's current
		// program is kept if it exists there. For example, a part holding 5 keeps the voice whose
		// value to send is 5; without such a voice the first entry is selected. A null selection
		// leaves the voice list untouched.
		bankChoiceControl.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Bank>() {
			@Override
			public void changed(ObservableValue<? extends Bank> observable, Bank oldValue, Bank newBank) {
				if (newBank != null) {
					bankVoices.setAll(newBank.getVoices());
					
					Optional<Voice> voice = bankVoices.stream().filter(aVoice -> aVoice.getIntValueToSend() == voiceParameterModel.get()).findFirst();
					if (voice.isPresent()) {
						voiceChoiceControl.getSelectionModel().select(voice.get());
					}
					else {
						voiceChoiceControl.getSelectionModel().select(0);
					}
				}
			}	
		});
		
		// Built directly rather than through a factory, so the MIDI object is attached on the next
		// line.
		ReceiveChannelOFFParameterModel receiveChannelOFFParameterModel = new ReceiveChannelOFFParameterModel(multiPart, block, partIndex);
		receiveChannelOFFParameterModel.setMidi(midi);
		CheckBoxControl receiveOFFCheckBoxControl = new CheckBoxControl("" + multiPart.getPartNumber() + " OFF",
				receiveChannelOFFParameterModel);
		gridPane.add(receiveOFFCheckBoxControl, col, row++);

		// While the part is off (Receive OFF stores 127), the knob, which cannot show 127, leaves
		// the receive channel as it is.
		gridPane.add(newTextValueControl(null, 0, 0x0F, new ParameterModel(multiPart, block, partIndex, 0x04) {
			@Override
			public void set(int aValue) {
				if (get() != 127)
					super.set(aValue);
			}
		}), col, row++);
		// Mono/Poly at offset 0x05 and key-on assign at 0x06 use the choice list's strings as
		// shown.
		gridPane.add(newChoiceControl(MONO_POLY, new ParameterModel(multiPart, block, partIndex, 0x05)), col, row++);
		gridPane.add(newChoiceControl(KEY_ON_ASSIGN, new ParameterModel(multiPart, block, partIndex, 0x06)), col,
				row++);
		

		
		// The listener is registered before the control is added to the grid, so later selections,
		// including those made when fetched values are written back, drive the bank and voice
		// lists.
		ChoiceControl<String> partModeControl = newChoiceControl(PART_MODE, new ParameterModel(multiPart, block, partIndex, 0x07));
		
		partModeControl.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// "Drum" and all four "DrumS" modes switch to the drum bank list; "Normal" goes back
				// to the regular banks. When the part's bytes already hold a bank of the new mode (a
				// drum bank for a Drum mode, a voice bank for Normal), as after a fetch or an Open,
				// that bank stays selected and the bank listener keeps the part's program.
				// Otherwise, as when the user picks a mode, the list's second drum bank or its first
				// bank is selected and the voice is reset to the first entry, which overrides the
				// match the bank listener just made.
				int oPartBank = bankParameterModel.get();
				boolean oDrumMode = newValue.startsWith("Drum");
				if (oDrumMode) {
					banks.setAll(bankService.getDrumsBanks());
				}
				else {
					banks.setAll(bankService.getBanks());
				}
				// A bank matches only if its drum flag agrees with the new mode and its value to
				// send equals the stored bank.
				Optional<Bank> oBank = banks.stream().filter(aBank -> aBank.isDrums() == oDrumMode
						&& aBank.getIntValueToSend() == oPartBank).findFirst();
				if (oBank.isPresent()) {
					bankChoiceControl.getSelectionModel().select(oBank.get());
				}
				else {
					bankChoiceControl.getSelectionModel().select(oDrumMode ? 1 : 0);
					voiceChoiceControl.getSelectionModel().select(0);
				}
			}	
		});		
		
		gridPane.add(partModeControl, col, row++);

		ChoiceControl<String> noteShiftControl = newChoiceControl(NOTE_SHIFT_VALUES,
				new ParameterModel(multiPart, block, partIndex, 0x08));
		// The mapper turns the list position into the stored value set up in the static block, so
		// position 24 ("0") is stored as 64.
		noteShiftControl.setValueMapper(NOTE_SHIFT_MAPPER);
		gridPane.add(noteShiftControl, col,
				row++);

		// Detune uses its own model with a range of -128 to 127; the next row starts at 0x0B, so
		// 0x0A has no control of its own here.
		gridPane.add(
				newTextValueControl(null, -128, 127, new DetuneParameterModel(multiPart, block, partIndex, 0x09)),
				col, row++);

		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x0B)), col,
				row++);
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x0C)), col,
				row++);
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x0D)), col,
				row++);

		// The pan knob and the random-pan box are two models on the same offset 0x0E, and the
		// listener below keeps them in step.
		PanSignedParameterModel panParameterModel = new PanSignedParameterModel(multiPart, block, partIndex, 0x0E);
		// Centred knob from -63 to +63 through the signed pan model.
		KnobControl panKnob = newTextValueControl(null, -63, 63, panParameterModel).centered(true);
		PanRandomParameterModel panRandomParameterModel = new PanRandomParameterModel(multiPart, block, partIndex, 0x0E);
		// built without a factory, like the Receive OFF control, so the MIDI sender is attached here
		panRandomParameterModel.setMidi(midi);
		CheckBoxControl panCheckControl = new CheckBoxControl("Rand Pan", panRandomParameterModel);
		
		panCheckControl.selectedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// Random pan and the pan knob share address 0x0E. While random is on, the knob is
				// disabled; when random is switched off, the knob shows the pan the part now holds
				// (the centre, 0, when the user unticks the box).
				panKnob.setDisable(newValue);
				if (!newValue)
					panKnob.setValue(panParameterModel.get());
			}
		});
		// The box is added before the knob, matching the "Pan random" then "Pan" label order.
		gridPane.add(panCheckControl, col, row++);
		gridPane.add(panKnob, col, row++);

		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x0F)), col,
				row++);
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x10)), col,
				row++);
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x11)), col,
				row++);
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x12)), col,
				row++);
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x13)), col,
				row++);
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x14)), col,
				row++);

		// Signed models from 0x15 onwards are shown from -64 to +63 around a centred knob.
		gridPane.add(
				newTextValueControl(null, -0x40, 0x3F, new SignedParameterModel(multiPart, block, partIndex, 0x15))
						.centered(true),
				col, row++);
		gridPane.add(
				newTextValueControl(null, -0x40, 0x3F, new SignedParameterModel(multiPart, block, partIndex, 0x16))
						.centered(true),
				col, row++);
		gridPane.add(
				newTextValueControl(null, -0x40, 0x3F, new SignedParameterModel(multiPart, block, partIndex, 0x17))
						.centered(true),
				col, row++);
		gridPane.add(
				newTextValueControl(null, -0x40, 0x3F, new SignedParameterModel(multiPart, block, partIndex, 0x18))
						.centered(true),
				col, row++);
		gridPane.add(
				newTextValueControl(null, -0x40, 0x3F, new SignedParameterModel(multiPart, block, partIndex, 0x19))
						.centered(true),
				col, row++);
		gridPane.add(
				newTextValueControl(null, -0x40, 0x3F, new SignedParameterModel(multiPart, block, partIndex, 0x1A))
						.centered(true),
				col, row++);
		gridPane.add(
				newTextValueControl(null, -0x40, 0x3F, new SignedParameterModel(multiPart, block, partIndex, 0x1B))
						.centered(true),
				col, row++);
		gridPane.add(
				newTextValueControl(null, -0x40, 0x3F, new SignedParameterModel(multiPart, block, partIndex, 0x1C))
						.centered(true),
				col, row++);
		// This MW pitch row at 0x1D, like the bend pitch row at 0x23, is limited to -24 to +24
		// instead of -64 to +63.
		gridPane.add(
				newTextValueControl(null, -24, 24, new SignedParameterModel(multiPart, block, partIndex, 0x1D))
						.centered(true),
				col, row++);
		gridPane.add(
				newTextValueControl(null, -0x40, 0x3F, new SignedParameterModel(multiPart, block, partIndex, 0x1E))
						.centered(true),
				col, row++);
		gridPane.add(
				newTextValueControl(null, -0x40, 0x3F, new SignedParameterModel(multiPart, block, partIndex, 0x1F))
						.centered(true),
				col, row++);
		// The three MW LFO modulation depths at 0x20 to 0x22 are unsigned, 0 to 127.
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x20)), col,
				row++);
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x21)), col,
				row++);
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x22)), col,
				row++);

		gridPane.add(
				newTextValueControl(null, -24, 24, new SignedParameterModel(multiPart, block, partIndex, 0x23))
						.centered(true),
				col, row++);
		gridPane.add(
				newTextValueControl(null, -0x40, 0x3F, new SignedParameterModel(multiPart, block, partIndex, 0x24))
						.centered(true),
				col, row++);
		gridPane.add(
				newTextValueControl(null, -0x40, 0x3F, new SignedParameterModel(multiPart, block, partIndex, 0x25))
						.centered(true),
				col, row++);
		// The three bend LFO modulation depths at 0x26 to 0x28 close the column, matching the last
		// three labels.
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x26)), col,
				row++);
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x27)), col,
				row++);
		gridPane.add(newTextValueControl(null, 0, 127, new ParameterModel(multiPart, block, partIndex, 0x28)), col,
				row++);

	}

	/**
	 * Walks the pane tree and sets every node except the given check control to that control's
	 * selected state: ticked disables, unticked enables. Nested panes are entered but not disabled
	 * themselves, and KnobControl nodes go through setDisableAndRedraw instead of plain
	 * setDisable.
	 */
	void disableNodes(Pane aPane, CheckControl aNodeToExclude) {
		for (Node oNode : aPane.getChildren()) {
			if (oNode instanceof Pane) {
				disableNodes((Pane) oNode, aNodeToExclude);
				continue;
			}
			// The excluded control is compared by identity, so only that exact node keeps its
			// state.
			if (oNode != aNodeToExclude) {
				if (oNode instanceof KnobControl) {
					((Knob) oNode).setDisableAndRedraw(aNodeToExclude.selectedProperty().get());
					continue;
				} else
					oNode.setDisable(aNodeToExclude.selectedProperty().get());
			}
		}
	}

}
