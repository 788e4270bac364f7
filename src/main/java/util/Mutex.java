package util;

/**
 * Implementación de mutex para un acceso Thread-safe.
 */
class Mutex 
{
  public Mutex() { }
}
