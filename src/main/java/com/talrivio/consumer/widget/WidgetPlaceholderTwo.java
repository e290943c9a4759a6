/*
 * Empty package-private class that has no fields, methods or behaviour.
 */
package com.talrivio.consumer.widget;

class WidgetPlaceholderTwo {
}
