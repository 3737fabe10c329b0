/*
 * Builds the bank and voice catalogue once after Spring construction, then answers lookups by bank
 * MSB and LSB. banks.csv yields the banks. Every bank with MSB 64 or lower is then filled with up
 * to 128 placeholder voices from voices.csv, and a last pass over voices.csv puts each voice into
 * its own bank. The lists returned are the live ones held by this service and its banks.
 */
package com.jaltenex.mu80.service;

import com.jaltenex.mu80.model.Bank;
import com.jaltenex.mu80.model.Voice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Service;

@Service
public class BankService {

    private List<Bank> banks = new ArrayList<>();
    private List<Voice> voices = new ArrayList<>();

    public List<Bank> getBanks() {
        return banks;
    }

    /**
     * Banks with MSB above 64 count as drum banks; the rest receive placeholders in initGMVoices.
     */
    public List<Bank> getDrumsBanks() {
        return banks.stream().filter(bank -> bank.getMsb() > 64).collect(Collectors.toList());
    }

    public Optional<Bank> findBank(int msb, int lsb) {
        // If several banks share an MSB/LSB pair, any one of them may come back.
        return banks.stream().filter(bank -> bank.getLsb() == lsb && bank.getMsb() == msb).findAny();
    }

    public List<Voice> getVoices(int msb, int lsb) {
        Optional<Bank> bankOptional = findBank(msb, lsb);

        if (bankOptional.isPresent()) {
            return bankOptional.get().getVoices();
        }
        // Unknown bank: an immutable empty list, not null.
        return Collections.emptyList();
    }

    @PostConstruct
    private void init() {

        try {

            if (banks.isEmpty()) {

                String oLine;

                try (InputStream oIS = getClass().getResourceAsStream("/banks.csv"); BufferedReader oReader = new BufferedReader(new InputStreamReader(oIS))) {
                    while ((oLine = oReader.readLine()) != null) {
                        oLine = oLine.trim();
                        if (oLine.isEmpty()) {
                            continue;
                        }
                        // Each line is msb;lsb with an optional name, so '64;3' becomes a bank
                        // named 'Bank 3'.
                        String[] parts = oLine.split(";");

                        // A non-numeric field throws NumberFormatException, which the IOException
                        // handler does not catch.
                        int bankMSB = Integer.parseInt(parts[0]);
                        int bankLSB = Integer.parseInt(parts[1]);
                        String name = parts.length > 2 ? parts[2] : "Bank " + bankLSB;

                        Bank bank = new Bank(bankMSB, bankLSB, name);
                        banks.add(bank);
                    }
                }

            }

            initGMVoices();
            initVoices();

        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    private void initGMVoices() {
        try {
            List<Bank> voiceBanks = banks.stream().filter(bank -> bank.getMsb() <= 64).collect(Collectors.toList());

            for (Bank bank : voiceBanks) {
                // The file is reopened for each bank, so every bank gets its own voice objects
                // built from the same lines in file order.
                try (InputStream oIS = getClass().getResourceAsStream("/voices.csv"); BufferedReader oReader = new BufferedReader(new InputStreamReader(oIS))) {

                    String oLine;
                    int index = 0;

                    while ((oLine = oReader.readLine()) != null) {
                        String[] parts = oLine.split(";");

                        // Only four-field lines count, and index stops the read at 128 voices, one
                        // per program.
                        if (parts.length == 4) {

                            String voiceName = "* " + parts[1];

                            // MSB 64 banks get blank-named placeholders; the others show '* ' plus
                            // the name unless initVoices later replaces them.
                            if (bank.getMsb() == 64) {
                                voiceName = "";
                            }

                            Voice voice = new Voice(Integer.parseInt(parts[0]), bank, voiceName);
                            bank.getVoices().add(voice);
                            index++;
                        }

                        if (index == 128) {
                            break;
                        }
                    }

                }

            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

    }
    
    private void initVoices() {
        try {
            try (InputStream oIS = getClass().getResourceAsStream("/voices.csv"); BufferedReader oReader = new BufferedReader(new InputStreamReader(oIS))) {

                String oLine;

                while ((oLine = oReader.readLine()) != null) {
                    String[] parts = oLine.split(";");

                    if (parts.length == 4) {
                        // Columns are program;name;bank LSB;bank MSB, the reverse of the
                        // MSB-then-LSB order in banks.csv.
                        int bankLsb = Integer.parseInt(parts[2]);
                        int bankMsb = Integer.parseInt(parts[3]);
                        String voiceName = parts[1];
                        // Lines naming a bank absent from banks.csv are skipped.
                        Optional<Bank> bankOptional = findBank(bankMsb, bankLsb);
                        if (bankOptional.isPresent()) {
                            Bank bank = bankOptional.get();
                            Voice voice = new Voice(Integer.parseInt(parts[0]), bank, voiceName);
                            // Drum voices are appended; other voices overwrite slot program-1, so
                            // program 1 lands at index 0. That slot must already exist from
                            // initGMVoices, or List.set throws IndexOutOfBoundsException.
                            if (bank.isDrums()) {
                                bank.getVoices().add(voice);
                            } else {
                                bank.getVoices().set(voice.getProgram() - 1, voice);
                            }
                        }
                        
                    }
                    
                }
            
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }

    }

}
