/*
 * Fan-coil state made of fan speed and setpoint temperature, each with min, max and step, plus
 * ambient temperature and ';'-joined mode strings. The percent helpers map values linearly onto
 * their ranges. sendCommand copies the current setpoint, speed and mode into a PCmdDomoFancoil and
 * passes it to ProtocolService. The enabled flag is local only.
 */
package it.obderix.sealux.objects;

import it.obderix.sealux.protocol.ProtocolService;
import it.obderix.sealux.protocol.generic.PCmdDomoFancoil;

import java.util.HashSet;

public class Fancoil extends YasObject implements AreaDevice{

    private boolean isDisabled;
    int valueSpeed;
    int maxSpeed;
    int minSpeed;
    int stepSpeed;
    float minTemp;
    float maxTemp;
    float stepTemp;
    float valueTemp;
    float envTemp;
    String availableModes;
    String mode;

    public Fancoil(Area area, int oid, String desc, int valueSpeed, int maxSpeed, int minSpeed, int stepSpeed, float valueTemp, float envTemp, float maxTemp, float minTemp, float stepTemp, String availableModes, String mode) {
        super(area, oid, desc);
        this.valueSpeed = valueSpeed;
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.stepSpeed = stepSpeed;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.stepTemp = stepTemp;
        this.valueTemp = valueTemp;
        this.envTemp = envTemp;
        this.availableModes = availableModes;
        this.mode = mode;
    }

    /**
     * Leaves mode and availableModes null, so the mode getters and isOn throw NullPointerException
     * until a mode is set.
     */
    public Fancoil() {
    }


    public String toShortString() {
        return "Fancoil "+this.getOid()+" : "+this.getDesc()+", in area : "+this.getAreaId();
    }

    @Override
    public boolean isEnabled() {
        return !isDisabled;
    }

    @Override
    public void enable() {
        isDisabled = false;
    }

    @Override
    public void disable() {
        isDisabled = true;
    }

    @Override
    public void toggleEnabledState() {
        isDisabled = !isDisabled;
    }


    public float getEnvTemp() {
        return envTemp;
    }

    public float getMaxTemp() {
        return maxTemp;
    }

    public float getMinTemp() {
        return minTemp;
    }


    public float getStepTemp() {
        return stepTemp;
    }

    public String[] getAvailableModes() {
        return availableModes.split(";");
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Joins the entries with ';' and drops the trailing separator. Order follows HashSet
     * iteration, and an empty set gives "".
     */
    public void setMode(HashSet<String> mode){
        String modes = "";
        for (String mod : mode) {
            modes += mod +";";
        }
        this.mode = modes.length()>0 ? modes.substring(0,modes.length()-1):modes;
    }

    public String[] getMode(){
        return mode.split(";");
    }

    public String[] getActiveModes(){
        return mode.split(";");
    }

    /**
     * The cast truncates the offset before min is added. With a range of 16 to 30, 50 gives
     * 7+16=23.0 and 25 gives (int)3.5=3, so 19.0.
     */
    public void setTempPerc(int tempPerc){
        this.valueTemp = (int) (tempPerc / 100f * (maxTemp - minTemp)) + minTemp;
    }

    /**
     * Inverse of setTempPerc, so a setpoint of 23 in the range 16 to 30 gives 7*100/14=50.
     */
    public int getTempPerc(){
        return (int) ((valueTemp - minTemp) * 100 / (maxTemp - minTemp));
    }

    public float getValueTemp() {
        return valueTemp;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public int getMinSpeed() {
        return minSpeed;
    }

    public int getStepSpeed() {
        return stepSpeed;
    }

    public int getValueSpeed() {
        return valueSpeed;
    }

    /**
     * Integer arithmetic that requires maxSpeed != minSpeed, otherwise it throws
     * ArithmeticException. With speeds 1 to 5 and value 3 it gives 2*100/4=50.
     */
    public int getSpeedPerc() {
        return (valueSpeed - minSpeed) * 100 / (maxSpeed - minSpeed);
    }

    /**
     * With speeds 1 to 5, 60 gives (int)2.4=2 plus 1, so 3.
     */
    public void setSpeedPerc(int speedPerc){
        this.valueSpeed = (int) (speedPerc/ 100f * (maxSpeed - minSpeed)) + minSpeed;
    }

    public void setEnvTemp(float envTemp) {
        this.envTemp = envTemp;
    }

    public void setValueTemp(float valueTemp) {
        this.valueTemp = valueTemp;
    }

    public void setValueSpeed(int valueSpeed) {
        this.valueSpeed = valueSpeed;
    }

    /**
     * Needs an exact, case-sensitive "on" entry among the ';'-separated modes.
     */
    public boolean isOn() {

        for (String s : getMode()) {
            if(s.equals("on")){
                return true;
            }
        }
        return false;
    }

    /**
     * Sends whatever the fields hold now, so setters must run before this call.
     */
    public void sendCommand() {
        PCmdDomoFancoil cmd = new PCmdDomoFancoil(this);
        cmd.setValueTemp(valueTemp);
        cmd.setValueSpeed(valueSpeed);
        cmd.setMode(mode);
        ProtocolService.sendCommand(null, cmd);
    }

    public void changeSceneCommand(String thermalKey, String key, Object value) {

    }

    public void sendCommand(String thermalKey, String key, Object value) {

    }
}
