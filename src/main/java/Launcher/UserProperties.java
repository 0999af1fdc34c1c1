/*
 * Holds run settings in one lazily created shared instance, whose defaults Main overwrites before
 * training reads them.
 */
package Launcher;

public class UserProperties {
	public int epoch = 10000;
	public float learningRate = 0.05f;
	public int numHiddenNeuron = 5;
	
	private UserProperties() {}
	
	private static UserProperties mSingleton;
	public static UserProperties Singleton(){
		if(mSingleton == null){
			mSingleton = new UserProperties();
		}
		
		return mSingleton;
	}
}
