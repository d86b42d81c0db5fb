/*
 * Checks Simulation end to end: loading and running the shipped default file and reading its
 * counts, text results and TSV table, then loading small malformed files from a temporary folder.
 * assertLoadFails overwrites the same simulation.txt for each case and expects a RuntimeException
 * whose message starts with the given text.
 */
package edu.stanford.bio.simfish.simulation;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import junit.framework.TestCase;

public class SimulationTest extends TestCase {

  /**
   * The shipped file: Salmon (random size), "Cod 3" and "2 Tuna 6", watched by a point, a belt
   * and a video observer.
   */
  public void testRunShippedSimulation() throws IOException {
    Simulation sim = new Simulation();
    sim.loadSimulation(Simulation.DEFAULT_SIMULATION);
    sim.runSimulation(0);
    assertFalse(sim.stillObserving());

    String counts = sim.fishCountString();
    assertTrue(counts, counts.contains("   Cod: 3"));
    // "2 Tuna 6" yields a Tuna count of 12; names are padded to one width.
    assertTrue(counts, counts.contains("  Tuna: 12"));
    // Each of the three observers reports one "Unique fish seen:" line.
    assertEquals(3, sim.resultsString().split("Unique fish seen:").length - 1);

    String[] rows = sim.resultsTSV(true, "Run").split("\n");
    // A header row whose first cell is "Run", plus one row per observer.
    assertEquals(4, rows.length);
    assertTrue(rows[0], rows[0].startsWith("Run\tTotal Unique\tTotal Observations\tUnique Cod\t"
        + "Total Cod observations\tUnique Salmon\tTotal Salmon observations\tUnique Tuna\t"));
    assertTrue(rows[1], rows[1].startsWith("Point Observer"));
    assertTrue(rows[2], rows[2].startsWith("Belt Observer"));
    assertTrue(rows[3], rows[3].startsWith("Video Observer"));
    for (String row : rows) {
      // Nine columns: the row label, two totals, and two columns for each of the three fish types.
      // The -1 limit keeps trailing empty cells in the count.
      assertEquals(row, 9, row.split("\t", -1).length);
    }
  }

  /**
   * Each load error the loader checks, from a small file in a temporary folder.
   */
  public void testLoadErrors() throws IOException {
    File dir = Files.createTempDirectory("simfish").toFile();
    String cod = "type: Cod\nmin_school_size: 1\nmax_school_size: 2\ntortuosity: 1\n"
        + "max_speed: 1\nhomerange: 5\n";
    write(new File(dir, "stats.txt"), cod);
    // The second block repeats the type as "COD", so the expected error shows that type names
    // match regardless of case.
    write(new File(dir, "twice.txt"), cod + "\n" + cod.replace("Cod", "COD"));

    // Each simulation text gives the stats file, the tank size, then one line per fish.
    assertLoadFails(dir, "stats.txt\n10\nShark\n", "Asked for a fish that doesn't exist: \"Shark\"");
    assertLoadFails(dir, "stats.txt\n10\nCod many\n", "The line 'Cod many' is improperly formatted");
    assertLoadFails(dir, "stats.txt\n0\n", "Illegal tank size: 0.0");
    assertLoadFails(dir, "twice.txt\n10\nCod\n", "Fish type COD was entered twice");
  }

  void assertLoadFails(File dir, String simulation, String message) throws IOException {
    File simFile = new File(dir, "simulation.txt");
    write(simFile, simulation);
    try {
      new Simulation().loadSimulation(simFile);
      fail("Expected an error: " + message);
    } catch (RuntimeException e) {
      // Matching only the start of the message allows any detail after it.
      assertTrue(e.getMessage(), e.getMessage().startsWith(message));
    }
  }

  static void write(File file, String text) throws IOException {
    FileWriter fout = new FileWriter(file);
    fout.write(text);
    fout.close();
  }
}
