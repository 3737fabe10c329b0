/*
 * Spring configuration: component scanning over the mu80 package plus factory methods for the four
 * UI classes and the two services. With @Lazy on the class, each of these beans is created only
 * when it is first requested.
 */
package com.jaltenex.mu80;

import com.jaltenex.midi.MIDIService;
import com.jaltenex.midi.MIDIServiceImpl;
import com.jaltenex.mu80.service.PreferencesService;
import com.jaltenex.mu80.service.PreferencesServiceImpl;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

@Configuration
@ComponentScan(basePackages = "com.jaltenex.mu80")
@Lazy
public class SpringConfig {
    
    @Bean
    public MainController mainController() {
        return new MainController();
    }

    @Bean
    public MainGUIBuilder mainGUIBuilder() {
        return new MainGUIBuilder();
    }

    @Bean
    public PreferencesController preferencesController() {
        return new PreferencesController();
    }

    @Bean
    public MasterParametersController masterParametersController() {
        return new MasterParametersController();
    }

    @Bean
    public PreferencesService preferencesService() {
        return new PreferencesServiceImpl();
    }

    @Bean
    public MIDIService midiService() {
        MIDIService oMIDIService = new MIDIServiceImpl();
        oMIDIService.setMIDIPreferencesService(preferencesService());
        oMIDIService.init();
        return oMIDIService;
    }
    
}
