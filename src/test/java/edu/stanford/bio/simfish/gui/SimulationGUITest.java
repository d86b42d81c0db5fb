/*
 * Drives SimulationGUI from tests without showing it, by clicking its Run button or by running its
 * SimulationThread directly. runShippedFile sets the simulation file and run-count field, then
 * calls the thread's run() in the test's own thread, so all output is written before the asserts
 * read getOutput().
 */
package edu.stanford.bio.simfish.gui;

import edu.stanford.bio.simfish.simulation.Simulation;

import java.io.File;

import junit.framework.TestCase;

public class SimulationGUITest extends TestCase {

  public void testRunWithoutFileAsksForOne() {
    SimulationGUI gui = new SimulationGUI();
    gui.runButton.doClick();
    assertEquals("Please load a simulation first\n", gui.getOutput());
    assertFalse(gui.isRunning);
  }

  /**
   * Two runs of the shipped file: each iteration reports, then all TSV tables come again.
   */
  public void testRunTwice() {
    SimulationGUI gui = runShippedFile(" 2");
    String output = gui.getOutput();
    assertTrue(output.startsWith("Running for 2 iteration(s)\n"));
    assertTrue(output.contains("Iteration 1\n"));
    assertTrue(output.contains("Iteration 2\n"));
    // Occurrences are counted by splitting on the text and subtracting one from the piece count.
    assertEquals(2, output.split("Simulation finished!").length - 1);
    assertEquals(2, output.split("Run 1\tTotal Unique").length - 1);
    assertEquals(2, output.split("Run 2\tTotal Unique").length - 1);
    // The regex matches one Video Observer row per Run table; two runs each listed twice give four
    // rows.
    assertEquals(4, output.split("\nVideo Observer[^\n]*\t").length - 1);
    // The tolerance of 1 lets the bar stop just short of its maximum.
    assertEquals(gui.progressBar.getMaximum(), gui.progressBar.getValue(), 1);
  }

  public void testCountNotANumberRunsOnce() {
    String output = runShippedFile("two").getOutput();
    // Text that is not a number is reported first, and the run count falls back to one.
    assertTrue(output.startsWith("\"two\" could not be recognized as a number\n"
        + "Running for 1 iteration(s)\n"));
    assertEquals(1, output.split("Simulation finished!").length - 1);
  }

  /**
   * Runs the shipped file in this thread, as the Run button's thread would.
   */
  SimulationGUI runShippedFile(String runCount) {
    SimulationGUI gui = new SimulationGUI();
    gui.simulationFile = new File(Simulation.DEFAULT_SIMULATION);
    gui.runCountText.setText(runCount);
    // Calling run() rather than start() keeps the simulation synchronous.
    gui.new SimulationThread().run();
    return gui;
  }
}
