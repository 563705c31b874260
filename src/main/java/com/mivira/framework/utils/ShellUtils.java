package com.mivira.framework.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;

/**
 * Runs a shell command (through su when root is asked for) and collects its exit code and output.
 */
public class ShellUtils {

    public static CommandResult exec(String command, boolean isRoot) {
        int exitCode = -1;
        StringBuilder success = new StringBuilder();
        StringBuilder error = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(isRoot ? "su" : "sh");
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.write(command.getBytes());
            os.writeBytes("\n");
            os.writeBytes("exit\n");
            os.flush();
            os.close();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
            // stderr is read beside stdout, so a command that fills one pipe can't stall the other.
            Thread errReader = new Thread(() -> {
                try {
                    String errLine;
                    while ((errLine = err.readLine()) != null) {
                        if (error.length() > 0) error.append("\n");
                        error.append(errLine);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            errReader.start();
            String line;
            while ((line = out.readLine()) != null) {
                if (success.length() > 0) success.append("\n");
                success.append(line);
            }
            errReader.join();
            exitCode = process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) process.destroy();
        }
        return new CommandResult(exitCode, success.length() > 0 ? success.toString() : null,
                error.length() > 0 ? error.toString() : null);
    }

    /**
     * Exit code (-1 when the command could not run) and the text printed on stdout and stderr,
     * null when nothing was printed.
     */
    public static class CommandResult {
        public int exitCode;
        public String successMsg;
        public String errorMsg;

        public CommandResult(int exitCode, String successMsg, String errorMsg) {
            this.exitCode = exitCode;
            this.successMsg = successMsg;
            this.errorMsg = errorMsg;
        }
    }
}
