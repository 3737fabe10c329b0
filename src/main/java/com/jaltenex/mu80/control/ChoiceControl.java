/*
 * ChoiceBox linked to a ParameterModel by selection index. The selected index, passed through
 * valueMapper when one is set, becomes the model value, and a model update selects the index given
 * by the reverse mapping. With no mapper the two are equal, e.g. value 3 selects the fourth item.
 */
package com.jaltenex.mu80.control;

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
public class ChoiceControl<T> extends ChoiceBox<T> {

    private ValueMapper valueMapper;
    private final ParameterModel parameterModel;
    private final ChangeListener<Number> changeListener = new ChangeListener<Number>() {
        @Override
        public void changed(ObservableValue<? extends Number> observable, Number oldValue, Number newValue) {
            // Index -1 means the selection was cleared, which leaves the model untouched.
            if (newValue.intValue() != -1) {
                parameterModel.set(mapValue(newValue.intValue()));
            }
        }
    };

    public ChoiceControl(ObservableList<T> items, final ParameterModel aParameterModel) {
        super(items);
        this.parameterModel = aParameterModel;
        aParameterModel.addPatchUpdateListener(new PatchUpdateListener() {
            @Override
            public void mustUpdate() {
                int oIndex = reverseMapValue(aParameterModel.get());
                getSelectionModel().select(oIndex);
            }
        });
        // The listener is attached before the initial select, so that select already writes the
        // index, mapped if possible, back to the model.
        getSelectionModel().selectedIndexProperty().addListener(changeListener);
        int oIndex = reverseMapValue(aParameterModel.get());
        getSelectionModel().select(oIndex);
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
     * The constructor has already chosen its initial index without a mapper, so a mapper set here
     * applies only to later changes and updates.
     */
    public void setValueMapper(ValueMapper aValueMapper) {
        this.valueMapper = aValueMapper;
    }
}
