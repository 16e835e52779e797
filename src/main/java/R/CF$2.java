package R;

class CF$2 extends CF.Password {
    CF owner;

    void I( String oldPassword ) {
    }
}
