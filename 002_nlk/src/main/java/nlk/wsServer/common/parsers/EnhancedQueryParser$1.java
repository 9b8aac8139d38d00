/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package nlk.wsServer.common.parsers;

class EnhancedQueryParser$1
{
}
