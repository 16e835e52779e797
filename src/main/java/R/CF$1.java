package R;

class CF$1 extends CF.Password {
    CF owner;

    void I( String oldPassword ) {
    }
}
