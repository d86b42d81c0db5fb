/*
 * Checks that buildObserver picks the class from the type word and copies key=value settings into
 * the built observer's fields.
 */
package edu.stanford.bio.simfish.observer;

import edu.stanford.bio.simfish.util.FishTestCase;

public class ObserverTest extends FishTestCase {

  public void testBuildClasses() {
    // An unknown type word gives null, not an exception.
    Observer obs = Observer.buildObserver("foo", zero);
    assertEquals(null, obs);
    obs = Observer.buildObserver("belt", zero);
    assertTrue(obs instanceof BeltObserver);
    obs = Observer.buildObserver("video", zero);
    assertTrue(obs instanceof VideoObserver);
    obs = Observer.buildObserver("point", zero);
    assertTrue(obs instanceof PointObserver);
    assertFalse(obs instanceof BeltObserver);
  }

  public void testParsePointObserver() {
    Observer obs = Observer.buildObserver("point observationradius=10 livetime=50", zero);
    assertTrue(obs instanceof PointObserver);
    PointObserver po = (PointObserver)obs;
    // Casting to Object compares the boxed doubles for exact equality.
    assertEquals((Object)10., po.radius);
    assertEquals((Object)50., po.liveTime);

    obs = Observer.buildObserver("point observationradius=20 livetime=25", zero);
    assertTrue(obs instanceof PointObserver);
    po = (PointObserver)obs;
    assertEquals((Object)20., po.radius);
    assertEquals((Object)25., po.liveTime);

    // String.split drops trailing empty strings, so the trailing space adds no extra piece and the
    // three settings parse as usual.
    obs = Observer.buildObserver("point observationradius=12 livetime=200 forgetradius=17 ", zero);
    assertTrue(obs instanceof PointObserver);
    po = (PointObserver)obs;
    assertEquals((Object)12., po.radius);
    assertEquals((Object)17., po.forgetRadius);
    assertEquals((Object)200., po.liveTime);
  }

  public void testParseBeltObserver() {
    // The keys are written in mixed case to exercise the case-insensitive match. A forget radius
    // of 45 passes the belt check, since sqrt(25*25 + 10*10) is about 26.9.
    Observer obs = Observer.buildObserver("belt BeltWidth=20 BeltLength=400 Observationlength=25 livetime=2400 forgetradius=45", zero);
    assertTrue(obs instanceof BeltObserver);
    BeltObserver bo = (BeltObserver)obs;
    assertEquals((Object)20., bo.beltWidth);
    assertEquals((Object)400., bo.beltLength);
    assertEquals((Object)25., bo.observationLength);
    assertEquals((Object)2400., bo.liveTime);
    assertEquals((Object)45., bo.forgetRadius);
  }

  public void testParseVideoObserver() {
    // Fractional values such as 0.2811 are parsed as doubles and stored unchanged.
    Observer obs = Observer.buildObserver("video livetime=3600 observationradius=19 observationangle=0.2811 activetime=3 cycletime=26", zero);
    assertTrue(obs instanceof VideoObserver);
    VideoObserver vo = (VideoObserver)obs;
    assertEquals((Object)3600., vo.liveTime);
    assertEquals((Object)19., vo.observationRadius);
    assertEquals((Object)0.2811, vo.observationAngle);
    assertEquals((Object)3., vo.activeTime);
    assertEquals((Object)26., vo.cycleTime);
  }

}
