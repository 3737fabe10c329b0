/*
 * Starts the JavaFX editor around a Spring context: init builds the context from SpringConfig
 * before any window exists, and start takes the MainController bean from it, loads main.fxml with
 * that bean as controller and shows the window. Closing the window asks the controller first, and
 * stop closes the context and ends the process.
 */
package com.jaltenex.mu80;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Main class that extends java FX Application.
 *
 */
public class MainApp extends Application {

    /**
     * Logger.
     */
    private static final Logger LOG = Logger.getLogger(MainApp.class.getName());
    /**
     * Spring application context.
     */
    private AnnotationConfigApplicationContext context;

    @Override
    public void init() {
        context = new AnnotationConfigApplicationContext(SpringConfig.class);
    }

    @Override
    public void start(Stage stage) throws Exception {
        try {
            final MainController oController = context.getBean(MainController.class);
            // The stage must be set before loading, because loading runs the controller's
            // initialize, which passes the stage on and sets its title.
            oController.setStage(stage);
            FXMLLoader oLoader = new FXMLLoader(getClass().getResource("/fxml/main.fxml"));
            oLoader.setController(oController);
            Parent root = oLoader.load();
            Scene scene = new Scene(root);
            stage.setScene(scene);
            stage.show();
            stage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                    // Consuming the request keeps the window open.
                    if (!oController.checkSave()) {
                        event.consume();
                    }
                }
            });
            stage.getIcons().add(new Image(MainApp.class.getResourceAsStream("/images/logo.png")));
        } catch (Exception e) {
            e.printStackTrace();
            // Rethrowing lets the launch fail instead of leaving an empty stage.
            throw e;
        }
    }

    @Override
    public void stop() {
        try {
            context.close();
        } catch (Exception ex) {
            LOG.log(Level.SEVERE, null, ex);
        }
        // Exits the JVM even if non-daemon threads are still running.
        System.exit(0);
    }

    public static void main(String[] args) {
        launch(args);
    }

}
