package miratra.muslim.halal.haram.mushbooh.Activity;

/**
 * The phone's current turn, as quarter turns clockwise that make a camera frame upright (as a
 * vision Frame's rotation): the live scan's accelerometer keeps it; 1 is the phone held upright.
 */
public class ParameterRotationCurrent {
    public static int Rotation = 1;
}
