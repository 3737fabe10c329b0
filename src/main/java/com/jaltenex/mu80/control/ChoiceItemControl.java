package com.jaltenex.mu80.control;

import com.jaltenex.mu80.model.BankParameterModel;
import com.jaltenex.mu80.model.ParameterModel;
import com.jaltenex.mu80.model.PatchUpdateListener;
import com.jaltenex.mu80.model.ValueMapper;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.ChoiceBox;

/**
 * Value should be accessed through the parameter model. Not the selection
 * model.
 */
public class ChoiceItemControl<T extends ChoiceItem> extends ChoiceBox<T> {

    private ValueMapper valueMapper;
    private final ParameterModel parameterModel;

    public ChoiceItemControl(ObservableList<T> items, final ParameterModel aParameterModel) {
        super(items);
        this.parameterModel = aParameterModel;
        aParameterModel.addPatchUpdateListener(new PatchUpdateListener() {

            @Override
            public void mustUpdate() {
                // Bank models select by item rather than by index.
                if (parameterModel instanceof BankParameterModel) {
                    ChoiceItemControl.this.getSelectionModel().select((T) ((BankParameterModel) parameterModel).getChoiceItem());
                } else {
                    // The item sending the model's value: a drum bank's kits do not stand at the
                    // index of their program.
                    getItems().stream().filter(oItem -> oItem.getIntValueToSend() == aParameterModel.get())
                            .findFirst().ifPresent(oItem -> getSelectionModel().select(oItem));
                }
            }
        });
        getSelectionModel().selectedItemProperty().addListener(new ChangeListener<T>() {

            @Override
            public void changed(ObservableValue<? extends T> observable, T oldValue, T newValue) {
                // The selected item is null when the selection is cleared; the model is then left
                // unchanged.
                if (newValue != null) {
                    parameterModel.set(newValue.getIntValueToSend());
                }
            }
        });
        // The item listener is already attached, so this initial selection writes the selected
        // item's getIntValueToSend() value to the model. A bank model's value is no index: its
        // item is looked up as on updates.
        if (parameterModel instanceof BankParameterModel) {
            getSelectionModel().select((T) ((BankParameterModel) parameterModel).getChoiceItem());
        } else {
            int oIndex = reverseMapValue(aParameterModel.get());
            getSelectionModel().select(oIndex);
        }
    }

    private int mapValue(int aValue) {
        if (valueMapper != null) {
            return valueMapper.mapValue(aValue);
        }
        return aValue;
    }

    private int reverseMapValue(int aValue) {
        if (valueMapper != null) {
            return valueMapper.reverseMapValue(aValue);
        }
        return aValue;
    }

    /**
     * Only the index-based path (the initial selection for non-bank models) uses the mapper, so a
     * mapper set after construction has no effect.
     */
    public void setValueMapper(ValueMapper aValueMapper) {
        this.valueMapper = aValueMapper;
    }
}
