#!/usr/bin/perl
# Writes the two small GeoIP databases of the stand-in Storage: asn.mmdb and city.mmdb.
# Documentation ranges only; 203.0.113.128/25 is in neither. Needs Debian's libmaxmind-db-writer-perl.
use strict;
use utf8;
use MaxMind::DB::Writer::Tree;

my %types = (autonomous_system_number => 'uint32', autonomous_system_organization => 'utf8_string',
    subdivisions => ['array', 'map'], city => 'map', country => 'map', names => 'map',
    en => 'utf8_string', ru => 'utf8_string', iso_code => 'utf8_string');
my %asn = ('192.0.2.0/24' => 64496, '198.51.100.0/24' => 64497, '203.0.113.0/25' => 64497);
my %city = (
    '192.0.2.0/24' => {subdivisions => [{names => {en => 'Moscow Oblast', ru => 'Московская область'}}],
        city => {names => {en => 'Podolsk', ru => 'Подольск'}}},
    '198.51.100.0/24' => {subdivisions => [{names => {en => 'Minsk Region'}}], city => {names => {en => 'Minsk'}}},
    '203.0.113.0/25' => {country => {iso_code => 'LT'}});

sub write_db {
    my ($type, $file, %data) = @_;
    my $tree = MaxMind::DB::Writer::Tree->new(ip_version => 4, record_size => 24, database_type => $type,
        languages => ['en', 'ru'], description => {en => "AccountGuard test $type"},
        map_key_type_callback => sub { $types{$_[0]} }, remove_reserved_networks => 0);
    $tree->insert_network($_, $data{$_}) for keys %data;
    open my $fh, '>:raw', $file or die $!;
    $tree->write_tree($fh);
}

write_db('GeoLite2-ASN', 'asn.mmdb', map { $_ => {autonomous_system_number => $asn{$_},
    autonomous_system_organization => "Documentation AS$asn{$_}"} } keys %asn);
write_db('GeoLite2-City', 'city.mmdb', %city);
