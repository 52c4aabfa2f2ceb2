package in.zeta.apollo.core;

/**
 * Apollo Core specific constants module
 */
public class ApolloCoreConstants {

    /**
     * Name qualifier for the apollo config file name dependency
     */
    public static final String  APOLLO_CONFIG_FILE_NAME = "apollo_config_file_name";
}
