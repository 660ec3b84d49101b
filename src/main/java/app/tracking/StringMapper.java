/*
 * Maps one string to another; DEFAULT_SIGNER parses a number, divides it by 1e10, takes sin(PI /
 * result), zero-pads it and keeps ten characters.
 */
package app.tracking;

public interface StringMapper {

  StringMapper DEFAULT_SIGNER = new StringMapper() {

    @Override
    public String transform(String input) {
      double scaledInput = Double.parseDouble(input) / 10000000000.0;
      String value = String.valueOf(Math.sin(Math.PI / scaledInput)) + "000000000000000";
      return value.substring(0, 10);
    }
  };

  String transform(String input);
}
